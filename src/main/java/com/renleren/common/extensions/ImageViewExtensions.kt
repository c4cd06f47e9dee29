/*
 * Tints an image view with one color while keeping the image's alpha.
 */
package com.renleren.common.extensions

import android.graphics.PorterDuff
import android.widget.ImageView

fun ImageView.tint(color: Int) = setColorFilter(color, PorterDuff.Mode.SRC_IN)
