package com.renleren.common.utils

import android.util.Log as AndroidLog

/** Receives the log lines at or above the level given to [Log.setRemoteLogger], every [Log.r] line and every [Log.put] value. */
interface RemoteLogger {
    fun log(priority: Int, tag: String, msg: String, t: Throwable?)
    fun put(key: String, value: Any?)
}

/** Console log (when the app is debuggable) plus an optional remote logger. */
object Log {
    private var remote: RemoteLogger? = null
    private var remoteLevel = AndroidLog.ASSERT

    internal var consoleLogging = true

    @JvmStatic
    fun isConsoleLogging() = consoleLogging

    @JvmStatic
    fun setRemoteLogger(logger: RemoteLogger?, level: Int) {
        remote = logger
        remoteLevel = level
    }

    private fun log(priority: Int, tag: String, msg: String, t: Throwable? = null, toRemote: Boolean = priority >= remoteLevel): Int {
        if (toRemote) remote?.log(priority, tag, msg, t)
        if (!consoleLogging) return 0
        return AndroidLog.println(priority, tag, if (t == null) msg else msg + '\n' + AndroidLog.getStackTraceString(t))
    }

    @JvmStatic fun v(tag: String, msg: String) = log(AndroidLog.VERBOSE, tag, msg)
    @JvmStatic fun d(tag: String, msg: String) = log(AndroidLog.DEBUG, tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = log(AndroidLog.INFO, tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = log(AndroidLog.WARN, tag, msg)
    @JvmStatic fun w(tag: String, msg: String, t: Throwable?) = log(AndroidLog.WARN, tag, msg, t)
    @JvmStatic fun w(tag: String, t: Throwable?) = log(AndroidLog.WARN, tag, t.toString(), t)
    @JvmStatic fun e(tag: String, t: Throwable) = log(AndroidLog.ERROR, tag, t.toString(), t)

    /** Always sent to the remote logger, whatever its level. */
    @JvmStatic fun r(tag: String, msg: String) = log(AndroidLog.INFO, tag, msg, toRemote = true)

    /** A key/value fact about the app or device, kept by the remote logger. */
    @JvmStatic fun put(tag: String, key: String, value: Any?) {
        remote?.put(key, value)
        log(AndroidLog.INFO, tag, "$key: $value", toRemote = false)
    }
}
