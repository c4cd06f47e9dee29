/*
 * Makes a ShapeDrawable of the given shape, filled with the color through its paint.
 */
package com.renleren.common.shapes

import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape

object ShapeUtils {
    fun shapeDrawable(shape: Shape, color: Int): Drawable = ShapeDrawable(shape).apply { paint.color = color }
}
