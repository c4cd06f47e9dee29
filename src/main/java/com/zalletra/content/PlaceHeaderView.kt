/*
 * Builds a place header with a gallery sized from the screen width, a title, an optional action
 * button and a bottom bar of subtitles, all coloured from the app theme at construction. Methods
 * that change the title, subtitles or button re-run updateHeaderMargins, which sets paddings and
 * margins from the title's line count, button visibility and bar contents. Margins are left alone
 * until setTitle has run once. setScrollStateRatio blends the header from its start to its end
 * colour and fades the title and bar as the ratio rises.
 */
package com.zalletra.content

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.widgets.GalleryPlus
import com.github.ksoichiro.android.observablescrollview.ScrollUtils
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.util.Utils

import kotlin.math.roundToInt

class PlaceHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        RelativeLayout(context, attrs, defStyleAttr) {

    companion object {
        @JvmField
        val LAYOUT = R.layout.place_header
        /**
         * Gallery height is screen width times this ratio, truncated by toInt; a 1080 px wide
         * screen gives roughly 780 px.
         */
        const val GALLERY_ASPECT_RATIO = 0.7222222222222222
        /**
         * Measures with a fresh Paint that copies the view's text size and typeface, wrapping at
         * full screen width minus the view's horizontal padding, so it works before layout but
         * assumes the title spans the screen.
         */
        private fun getLineCount(title: CharSequence, view: TextView): Int {
            val p = Paint()
            p.textSize = view.textSize
            p.typeface = view.typeface
            val w = view.resources.displayMetrics.widthPixels - (view.paddingLeft + view.paddingRight)
            val sl = StaticLayout(title, TextPaint(p), w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            return sl.lineCount
        }
    }

    /**
     * Zero means setTitle has not run, and updateHeaderMargins then does nothing.
     */
    private var titleLineCount: Int = 0
    /**
     * Lazy lookups resolve on first use, which comes after the inflate in init.
     */
    val galleryView by lazy { findViewById<GalleryPlus>(R.id.gallery)!! }
    val header by lazy { findViewById<RelativeLayout>(R.id.wrapper)!! }
    val button by lazy { findViewById<ImageButton>(R.id.button)!! }
    val titleView by lazy { findViewById<TextView>(R.id.title)!! }
    private val bottomBarView by lazy { findViewById<ViewGroup>(R.id.bottom_bar)!! }
    private val leftTextView by lazy { findViewById<TextView>(R.id.left_text)!! }
    private val layoutInflater = LayoutInflater.from(context)
    private var strongColor: Int = 0
    private var otherColor: Int = 0
    private var endBgColor: Int = 0
    private var subtitleColor: Int = 0
    private var startBgColor: Int = 0

    init {
        layoutInflater.inflate(LAYOUT, this, true)

        // In the layout editor the theme lookups are skipped, so the colours stay 0 and the
        // gallery keeps its default height.
        if (!isInEditMode) {

            strongColor = if (this.isInEditMode) Color.RED else BaseApp.theme().colorOverWhite()
            otherColor = if (this.isInEditMode) Color.GREEN else BaseApp.theme().colorOverColorOverWhite()
            endBgColor = if (this.isInEditMode) Color.GREEN else BaseApp.theme().navBarBackgroundColor
            subtitleColor = otherColor

            // setScrollStateRatio blends from this colour at ratio 0 toward endBgColor at ratio 1.
            startBgColor = strongColor
            header.setBackgroundColor(startBgColor)

            titleView.setTextColor(otherColor)
            titleView.typeface = ResourcesCompat.getFont(titleView.context, R.font.opensanssemibold)
            // The button's background takes otherColor while its icon takes strongColor.
            button.background.setColorFilter(otherColor, PorterDuff.Mode.SRC_ATOP)
            button.setColorFilter(strongColor)
            leftTextView.setTextColor(subtitleColor)
            Image.icon(R.drawable.map_pin).tint(subtitleColor).placeOn(leftTextView, CompoundPlacement.LEFT)
            leftTextView.typeface = ResourcesCompat.getFont(leftTextView.context, R.font.opensanssemibold)

            // Adds 5 dp to each side; at density 2 that is 10 px left and right.
            val padding = (5f * ImageUtils.getDensity()).roundToInt()
            leftTextView.setPadding(leftTextView.paddingLeft + padding, leftTextView.paddingTop, leftTextView.paddingRight + padding, leftTextView.paddingBottom)

            galleryView.setHeight((resources.displayMetrics.widthPixels * GALLERY_ASPECT_RATIO).toInt())
            galleryView.galleryView.scaleUp()
        }
    }

    fun setTitle(title: CharSequence) {
        // The line count is measured before the text is set; updateHeaderMargins does not read the
        // text.
        titleLineCount = getLineCount(title, titleView)
        updateHeaderMargins()
        titleView.text = title
    }

    private fun updateHeaderMargins() {
        if (titleLineCount == 0) return

        // A one-line title gets 20 dp, longer titles 10 dp; at density 3 that is 60 px or 30 px.
        val titlePadding = ((if (titleLineCount == 1) 20 else 10) * ImageUtils.getDensity()).roundToInt()

        // SHOW BUTTON ROW ?
        val showButton: Boolean = button.visibility == View.VISIBLE

        // SHOW BAR ?
        val showBottomBar = leftTextView.text.isNotEmpty() || bottomBarView.childCount > 1

        val topMarginPadding = 10

        // With no button and no bar, the header carries double padding, e.g. 40 dp top and bottom
        // for a one-line title.
        if (!showButton && !showBottomBar) {
            bottomBarView.visibility = View.GONE
            header.setPadding(header.paddingLeft, titlePadding * 2, header.paddingRight, titlePadding * 2)
            (titleView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            titleView.requestLayout()
            return
        }

        // The bar's vertical padding matches titlePadding, and its margins are zeroed so that
        // padding alone spaces it.
        if (showBottomBar) {
            bottomBarView.visibility = View.VISIBLE
            val layoutParams = bottomBarView.layoutParams as RelativeLayout.LayoutParams
            bottomBarView.setPadding(bottomBarView.paddingLeft, titlePadding, bottomBarView.paddingRight, titlePadding)
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
            layoutParams.topMargin = 0
            layoutParams.bottomMargin = 0
            bottomBarView.layoutParams = layoutParams
        }

        if (showButton) {
            (titleView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = ((if (titleLineCount == 1) topMarginPadding else 0) * ImageUtils.getDensity()).roundToInt()
            titleView.requestLayout()
        } else {
            (titleView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
            titleView.requestLayout()
        }

    }

    fun setButton(icon: Drawable, clickListener: View.OnClickListener?) {
        button.setImageDrawable(icon)
        button.setOnClickListener(clickListener)
    }

    /**
     * Null only hides the view; margins are not recomputed in that branch.
     */
    fun setPointSubtitle(text: String?) {
        if (text != null) {
            leftTextView.visibility = View.VISIBLE
            leftTextView.text = text
            updateHeaderMargins()
        } else {
            leftTextView.visibility = View.GONE
        }
    }

    fun addSubtitle(url: String?, text: String) {
        // Inflating with the bar as parent but not attaching gives the view the bar's layout
        // params before addView.
        val textView = layoutInflater.inflate(R.layout.place_header_subtitle, bottomBarView, false) as TextView
        Utils.setIconText(textView, text, url, subtitleColor, R.font.opensanssemibold)
        bottomBarView.addView(textView)
        updateHeaderMargins()
    }

    fun setScrollStateRatio(ratio: Float) {
        // A NaN ratio gives the start colour, but the alphas use the raw ratio; at 0.5 the title
        // and bar are half transparent.
        header.setBackgroundColor(ScrollUtils.mixColors(startBgColor, endBgColor, if (ratio.isNaN()) 0f else ratio))
        bottomBarView.alpha = (1 - ratio)
        titleView.alpha = (1 - ratio)
    }

    /**
     * Recomputing after hiding drops the title's top margin to 0 and may collapse the header to
     * its no-button padding.
     */
    internal fun hideButton() {
        button.visibility = View.GONE
        updateHeaderMargins()
    }

}
