// Stand-in for the ABTO VoIP SDK's database provider (org.abtollc SDK, not served by Maven
// Central): the app only creates it; its SDK tables (calls, accounts) are not part of it.
package org.abtollc.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DBProvider extends ContentProvider {
    public DBProvider(Context context) {
        super(context, null, null, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("No SDK table: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("No SDK table: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No SDK table: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No SDK table: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No SDK table: " + uri);
    }
}
