package com.zalletra.guest

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap

/** Shows a notification inside the app (a banner) while the app is in use; a tap sends [pendingIntent]. */
interface INotificationDisplayer {
    fun show(context: Context, title: String?, message: String, icon: Bitmap?, pendingIntent: PendingIntent)
}
