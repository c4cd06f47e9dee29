// Stand-in for anko-commons' runOnUiThread (org.jetbrains.anko, not served by Maven Central).
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(action: () -> Unit) {
    Handler(Looper.getMainLooper()).post(action)
}
