package com.zalletra.util

import android.content.Intent
import com.zalletra.screens.model.AppScreen

/**
 * Readers must look up the same "SCREEN_ID" key. The same intent is returned so calls can be
 * chained.
 */
fun Intent.setAppScreenExtra(screen: AppScreen): Intent = this.putExtra("SCREEN_ID", screen.id)

object AppViewHelpers {
    const val SCREEN = "SCREEN"

    /** Puts the whole screen into the intent, so screens made up in code (not in the configuration) travel too. */
    fun setAppScreenCustom(intent: Intent, screen: AppScreen): Intent = intent.putExtra(SCREEN, screen)
}
