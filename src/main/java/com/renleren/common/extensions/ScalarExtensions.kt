@file:JvmName("ScalarExtensions")

package com.renleren.common.extensions

import com.renleren.common.utils.ImageUtils
import kotlin.math.roundToInt

/** Density-independent pixels to pixels. */
fun dp(value: Int): Int = (value * ImageUtils.getDensity()).roundToInt()
