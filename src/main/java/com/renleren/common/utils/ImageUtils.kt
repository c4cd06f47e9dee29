/*
 * Gives the display density and tinted drawables whose tint stays on that copy only.
 */
package com.renleren.common.utils

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ImageUtils {
    /**
     * Read from system resources, so the value is the device's display density rather than that of
     * any app context.
     */
    @JvmStatic
    fun getDensity() = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun tint(context: Context, @DrawableRes res: Int, color: Int): Drawable =
        ContextCompat.getDrawable(context, res)!!.mutate().apply { setColorFilter(color, PorterDuff.Mode.SRC_IN) }
}
