/*
 * When the application is created, it stores itself and its default preferences in companion
 * fields. It then records whether the device counts as a tablet, whether console logging is on and
 * whether this is a test device. Finally it passes the current and the stored version codes to the
 * subclass's init. The stored code is rewritten only when it differs, so init sees the earlier
 * version on the first launch after a change.
 */
package com.renleren.common

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.preference.PreferenceManager
import com.renleren.common.extensions.appVersionCode
import com.renleren.common.utils.Log

/** Keeps the app context, default preferences and device facts; calls init with the current and previously run version code (-1 on first install). */
abstract class CFApp : Application() {

    abstract fun checkIfTestDevice(): Boolean

    abstract fun init(currentVersion: Int, previousVersion: Int)

    override fun onCreate() {
        super.onCreate()
        storedContext = this
        appPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // A tablet has a smallest width of at least 600dp: 600 counts as a tablet, 599 does not.
        isTablet = resources.configuration.smallestScreenWidthDp >= 600
        Log.consoleLogging = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        testDevice = checkIfTestDevice()
        val current = appVersionCode()
        val previous = appPreferences.getInt(VERSION_KEY, -1)
        if (current != previous) appPreferences.edit().putInt(VERSION_KEY, current).apply()
        init(current, previous)
    }

    companion object {
        private const val VERSION_KEY = "cf_app_version_code"

        /**
         * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
         */
        lateinit var storedContext: Context
        lateinit var appPreferences: SharedPreferences
        var isTablet = false
        private var testDevice = false

        fun isTestDevice() = testDevice
    }
}
