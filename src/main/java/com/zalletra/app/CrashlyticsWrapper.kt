package com.zalletra.app

import android.content.Context
import com.renleren.common.utils.RemoteLogger

/**
 * Stands where crash reporting would be (no crash-reporting service here): the lines and keys it
 * is given go to the device log, unless it is disabled (test devices).
 */
@Suppress("UNUSED_PARAMETER")
class CrashlyticsWrapper(context: Context, private val enabled: Boolean) : RemoteLogger {
    override fun log(priority: Int, tag: String, msg: String, t: Throwable?) {
        if (enabled) android.util.Log.println(priority, tag, msg + (t?.let { "\n" + android.util.Log.getStackTraceString(it) } ?: ""))
    }

    override fun put(key: String, value: Any?) {
        if (enabled) android.util.Log.i("Crashlytics", "$key=$value")
    }
}
