/*
 * Draws the selected tab's underline beneath a horizontal row of tab views. SlidingTabLayout sets
 * the position and scroll fraction through onViewPagerPageChanged, and each call redraws. The
 * underline is interpolated between the selected tab and the next one.
 */
package com.zalletra.customViews.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.LinearLayout
import com.renleren.common.utils.ImageUtils
import kotlin.math.roundToInt

/** The row of tab titles with the selected tab's underline, which follows the pager's scroll. */
class SlidingTabStrip(context: Context) : LinearLayout(context) {

    private val indicatorHeight = (3 * ImageUtils.getDensity()).roundToInt()
    private val indicatorPaint = Paint()
    /**
     * One default color until setSelectedIndicatorColors replaces it.
     */
    private var indicatorColors = intArrayOf(0xFF33B5E5.toInt())
    private var selectedPosition = 0
    private var selectionOffset = 0f

    init {
        // Without this a LinearLayout skips onDraw, and the underline would never be drawn.
        setWillNotDraw(false)
    }

    fun setSelectedIndicatorColors(vararg colors: Int) {
        indicatorColors = colors
        invalidate()
    }

    fun onViewPagerPageChanged(position: Int, positionOffset: Float) {
        selectedPosition = position
        selectionOffset = positionOffset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val tab = getChildAt(selectedPosition) ?: return
        var left = tab.left.toFloat()
        var right = tab.right.toFloat()
        val next = getChildAt(selectedPosition + 1)
        // Interpolates both edges: with tab 0..100, next tab 100..250 and offset 0.5, the
        // underline spans 50..175.
        if (selectionOffset > 0f && next != null) {
            left += selectionOffset * (next.left - left)
            right += selectionOffset * (next.right - right)
        }
        // Colors cycle by position: with two colors, tab 3 uses colors[1].
        indicatorPaint.color = indicatorColors[selectedPosition % indicatorColors.size]
        // The underline fills the bottom indicatorHeight pixels across the interpolated span.
        canvas.drawRect(left, (height - indicatorHeight).toFloat(), right, height.toFloat(), indicatorPaint)
    }
}
