package com.renleren.common

import android.content.Context
import android.database.sqlite.SQLiteOpenHelper

/** Base of the app's database helper; [isInitialized] turns true once one has been created. */
abstract class BaseDatabase(context: Context, name: String?, version: Int) : SQLiteOpenHelper(context, name, null, version) {
    init {
        initialized = true
    }

    companion object {
        @Volatile
        private var initialized = false

        @JvmStatic
        fun isInitialized() = initialized
    }
}
