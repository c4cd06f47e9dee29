package com.zalletra.weather

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.AppObservables
import java.util.Locale

/** The current UI language tag, e.g. "en-US". */
internal object UiLanguage {
    val localString: String? get() = AppObservables.currentLanguage.value?.code ?: Locale.getDefault().toLanguageTag()
}

internal object AndroidConciergeUtils {
    /** "ll", "ll-CC" or "ll_CC" as a Locale; null when the tag has no language. */
    fun parseLocale(tag: String): Locale? = Locale.forLanguageTag(tag.replace('_', '-')).takeIf { it.language.isNotEmpty() }
}

fun Float.dpToPx(): Float = this * ImageUtils.getDensity()

/** Radii in GradientDrawable.setCornerRadii order (x,y pairs: top-left, top-right, bottom-right, bottom-left). */
fun View.setRoundCornerBackground(radii: FloatArray) {
    val shape = (background?.mutate() as? GradientDrawable) ?: GradientDrawable()
    shape.cornerRadii = radii
    background = shape
}

fun View.setRoundCornerBackground(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) =
    setRoundCornerBackground(floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft))

/** Rounds the top corners by [radius] and the bottom ones by [height] (the tab's bottom edge). */
fun View.setTopCorners(radius: Float, height: Float) =
    setRoundCornerBackground(floatArrayOf(radius, radius, radius, radius, height, height, height, height))

fun View.setLeftMargins(px: Float) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.leftMargin = px.toInt(); layoutParams = it }
}

fun View.setRightMargins(px: Float) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let { it.rightMargin = px.toInt(); layoutParams = it }
}
