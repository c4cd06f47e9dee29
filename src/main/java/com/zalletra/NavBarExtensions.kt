package com.zalletra

import android.app.Activity
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.NavBar

/** The bar's shadow, on or off. */
fun NavBar.setElevation(enabled: Boolean) {
    elevation = if (enabled) 4 * ImageUtils.getDensity() else 0f
}

/** The buttons screens put on their [NavBar]. */
class StandardButtons {
    /** Closes the screen. */
    val backButton = NavBar.Button(R.drawable.ic_back) { (it.context as? Activity)?.onBackPressed() }
}
