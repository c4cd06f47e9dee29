/*
 * Shows a ViewPager's page titles as a horizontally scrolling strip of TextViews held by
 * SlidingTabStrip. Assigning viewPager rebuilds the tabs and registers a page listener. The
 * listener feeds each scroll position and fraction to the strip, which moves the underline, and
 * scrolls this view to the tab. Text color is remembered so tabs created later pick it up.
 */
package com.zalletra.customViews.tabs

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.renleren.common.utils.ImageUtils
import kotlin.math.roundToInt

/** A scrollable bar of the pager's page titles: a tap opens the page, the pager's scroll moves the underline. */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {

    /**
     * The scroll view's single child; all tabs live inside it.
     */
    private val tabStrip = SlidingTabStrip(context)
    /**
     * Null until setTextColor is called, and tabs keep their default color until then.
     */
    private var textColor: Int? = null

    init {
        isHorizontalScrollBarEnabled = false
        // Stretches the strip to at least the visible width when the tabs are narrower.
        isFillViewport = true
        addView(tabStrip, MATCH_PARENT, MATCH_PARENT)
    }

    /**
     * Clears the old tabs first; a null pager leaves the strip empty.
     */
    var viewPager: ViewPager? = null
        set(pager) {
            field = pager
            tabStrip.removeAllViews()
            pager ?: return
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // The offset is the fraction toward the next page: position 1 with offset 0.5 is
                // halfway between tabs 1 and 2.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    tabStrip.onViewPagerPageChanged(position, positionOffset)
                    scrollToTab(position, positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    tabStrip.onViewPagerPageChanged(position, 0f)
                    scrollToTab(position, 0f)
                }
            })
            populateTabStrip(pager)
        }

    private fun populateTabStrip(pager: ViewPager) {
        val adapter = pager.adapter ?: return
        // A 16dp side padding: 32px at density 2.
        val padding = (16 * ImageUtils.getDensity()).roundToInt()
        for (i in 0 until adapter.count) {
            val tab = TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                isAllCaps = true
                setPadding(padding, 0, padding, 0)
                textColor?.let { setTextColor(it) }
                // Setting currentItem makes the pager report the change, which moves the underline
                // through the listener above.
                setOnClickListener { pager.currentItem = i }
            }
            tabStrip.addView(tab, WRAP_CONTENT, MATCH_PARENT)
        }
        // Places the underline on the pager's current page before any scroll happens.
        tabStrip.onViewPagerPageChanged(pager.currentItem, 0f)
    }

    /**
     * Scroll x is the tab's left plus offset times its width: left 200, width 100 and offset 0.5
     * give 250; a position with no tab does nothing.
     */
    private fun scrollToTab(position: Int, offset: Float) {
        val tab = tabStrip.getChildAt(position) ?: return
        scrollTo(tab.left + (offset * tab.width).roundToInt(), 0)
    }

    fun setSelectedIndicatorColors(vararg colors: Int) = tabStrip.setSelectedIndicatorColors(*colors)

    fun setTextColor(color: Int) {
        textColor = color
        // Cast holds because the strip's children are only the TextViews that populateTabStrip
        // adds.
        for (i in 0 until tabStrip.childCount) (tabStrip.getChildAt(i) as TextView).setTextColor(color)
    }
}
