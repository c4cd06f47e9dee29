package com.zalletra.services

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.renleren.common.BaseDatabase
import com.renleren.common.CFApp
import java.sql.SQLException

/**
 * The local store of the synced content: each piece (entity, configuration, category, point,
 * route, event) as JSON under its kind and id, and the translations by language and key.
 */
class AppDatabaseHelper private constructor(private val context: Context, name: String) : BaseDatabase(context, name, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE content (kind TEXT NOT NULL, id INTEGER NOT NULL, json TEXT NOT NULL, PRIMARY KEY (kind, id))")
        db.execSQL("CREATE TABLE translations (lang TEXT NOT NULL, key TEXT NOT NULL, value TEXT NOT NULL, PRIMARY KEY (lang, key))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun <T> read(kind: String, type: Class<T>): List<T> =
            readableDatabase.rawQuery("SELECT json FROM content WHERE kind = ? ORDER BY id", arrayOf(kind)).use { c ->
                List(c.count) { c.moveToPosition(it); gson.fromJson(c.getString(0), type) }
            }

    fun readTranslations(): Map<String, Map<String, String>> = mutableMapOf<String, MutableMap<String, String>>().apply {
        readableDatabase.rawQuery("SELECT lang, key, value FROM translations", null).use { c ->
            while (c.moveToNext()) getOrPut(c.getString(0)) { mutableMapOf() }[c.getString(1)] = c.getString(2)
        }
    }

    /** In one transaction, replaces all content by [content] (kind → id → piece) and/or all translations; null keeps them. */
    fun replace(content: Map<String, Map<Int, Any>>?, translations: Map<String, Map<String, String>>?) = inTransaction { db ->
        content?.let {
            db.delete("content", null, null)
            for ((kind, pieces) in it) for ((id, piece) in pieces)
                db.insertOrThrow("content", null, ContentValues().apply { put("kind", kind); put("id", id); put("json", gson.toJson(piece)) })
        }
        translations?.let {
            db.delete("translations", null, null)
            for ((lang, texts) in it) for ((key, value) in texts)
                db.insertOrThrow("translations", null, ContentValues().apply { put("lang", lang); put("key", key); put("value", value) })
        }
    }

    /** Drops the synced content; the translations stay. */
    @Throws(SQLException::class)
    fun clearSomeTablesKeepUserData() = inTransaction { it.delete("content", null, null) }

    /** Drops everything that belongs to the current entity, translations included. */
    @Throws(SQLException::class)
    fun clearSomeTablesToChangeEntity() = inTransaction {
        it.delete("content", null, null)
        it.delete("translations", null, null)
    }

    private fun inTransaction(block: (SQLiteDatabase) -> Unit) {
        val db = writableDatabase
        try {
            db.beginTransaction()
            try {
                block(db)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: android.database.SQLException) {
            throw SQLException(e)
        }
    }

    companion object {
        const val DATABASE_NAME = "routeCore.db"
        private val gson = Gson()
        private var helper: AppDatabaseHelper? = null

        /** The helper over the app's database, made for the current [CFApp.storedContext]. */
        @JvmStatic
        @Synchronized
        fun getHelper(): AppDatabaseHelper = helper?.takeIf { it.context === CFApp.storedContext }
                ?: AppDatabaseHelper(CFApp.storedContext, DATABASE_NAME).also { helper = it }
    }
}
