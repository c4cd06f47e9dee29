package com.zalletra.app

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renleren.common.utils.Log
import com.zalletra.guest.INotificationDisplayer

/**
 * Stand-in for the in-app notification banner: a plain TextView.
 * Shows an in-app notification as a banner on top of the resumed activity for a few seconds; a tap
 * sends the notification's intent. With no activity on screen (LifecycleHandler) nothing is shown.
 */
class BannerNotificationDisplayer : INotificationDisplayer {

    override fun show(context: Context, title: String?, message: String, icon: Bitmap?, pendingIntent: PendingIntent) {
        Handler(Looper.getMainLooper()).post {
            val activity = LifecycleHandler.resumedActivity ?: return@post
            val content = activity.findViewById<ViewGroup>(android.R.id.content)
            val banner = TextView(activity).apply {
                text = if (title != null) "$title\n$message" else message
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.argb(230, 33, 33, 33))
                val padding = (12 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
            }
            banner.setOnClickListener {
                content.removeView(banner)
                try {
                    pendingIntent.send()
                } catch (e: PendingIntent.CanceledException) {
                    Log.w("BannerNotification", e)
                }
            }
            content.addView(banner)
            banner.postDelayed({ content.removeView(banner) }, 4000)
        }
    }
}
