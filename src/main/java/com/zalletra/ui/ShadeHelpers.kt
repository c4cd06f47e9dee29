package com.zalletra.ui

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object ShadeHelpers {
    /** Darkens the top and bottom of an image so light text over it stays readable. */
    fun getTopBottomShadow(): Drawable? = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x99000000.toInt(), 0, 0, 0x99000000.toInt())
    )
}
