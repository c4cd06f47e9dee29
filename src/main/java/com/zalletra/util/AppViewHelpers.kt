package com.zalletra.util

import android.content.Intent
import com.zalletra.screens.model.AppScreen

/**
 * Readers must look up the same "SCREEN_ID" key. The same intent is returned so calls can be
 * chained.
 */
fun Intent.setAppScreenExtra(screen: AppScreen): Intent = this.putExtra("SCREEN_ID", screen.id)
