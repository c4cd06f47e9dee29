package com.zalletra

import android.content.Context
import android.content.Intent
import com.zalletra.app.SplashScreen

/** Restarts the app at the splash screen, which syncs the newly set entity. */
class ChangeEntityWithAppIdRunnable(private val context: Context) : Runnable {
    override fun run() {
        context.startActivity(Intent(context, SplashScreen::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}
