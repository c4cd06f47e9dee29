package com.zalletra.places

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import bolts.Task

import com.renleren.common.shapes.ShapeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.UIL
import com.zalletra.MySightPOI
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.guest.GuestHelper
import com.zalletra.requests.BookingUiHelper
import com.zalletra.ui.ShadeHelpers
import com.zalletra.util.RatingHelper
import com.zalletra.util.Utils

import kotlin.jvm.JvmOverloads
import kotlin.math.roundToInt

import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RoutePoint

@Suppress("MemberVisibilityCanBePrivate")
/**
 * Cell of a collection showing a place, with its stop number and connecting lines for route points
 */
class SequentialCollectionPlaceView<T : Point> @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {

    val imageView: ImageView by lazy { this.findViewById<ImageView>(R.id.image) }
    val shadowView: View by lazy { this.findViewById<View>(R.id.shadow) }
    val titleView: TextView by lazy { this.findViewById<TextView>(R.id.title) }
    val distanceView: TextView by lazy { this.findViewById<TextView>(R.id.distance_view) }
    val bookableView: BookIcon by lazy { this.findViewById<BookIcon>(R.id.bookable) }
    val selectorView: View by lazy { this.findViewById<View>(R.id.selectorView) }
    val top: View by lazy { this.findViewById<View>(R.id.top) }
    val lineTop: View by lazy { this.findViewById<View>(R.id.line_top) }
    val lineBottom: View by lazy { this.findViewById<View>(R.id.line_bottom) }
    internal var point: T? = null
    private var ratingHelper: RatingHelper? = null
    val pointNumber: TextView by lazy { this.findViewById<TextView>(R.id.point_number) }

    override fun onFinishInflate() {
        super.onFinishInflate()
        init()
    }

    /**
     * Sets up the shadow, fonts, colors and click listener of the cell
     */
    fun init() {
        // In edit mode the theme and shadow helpers are skipped and fixed red/white colors are
        // used, so the layout preview renders without app state.
        shadowView.background = if (isInEditMode) null else ShadeHelpers.getTopBottomShadow()
        val textColor = if (isInEditMode) Color.RED else BaseApp.theme().colorOverImage()
        distanceView.setTextColor(textColor)
        titleView.setTextColor(textColor)

        if (!isInEditMode) {
            ratingHelper = RatingHelper(this)
        }

        titleView.typeface = ResourcesCompat.getFont(titleView.context, R.font.opensanssemibold)
        pointNumber.typeface = ResourcesCompat.getFont(pointNumber.context, R.font.opensanssemibold)
        selectorView.setOnClickListener(this)

        val color = if (isInEditMode) Color.RED else BaseApp.theme().colorOverWhite()
        val colorOverColor = if (isInEditMode) Color.WHITE else BaseApp.theme().colorOverColorOverWhite()

        pointNumber.background = ShapeUtils.shapeDrawable(OvalShape(), color)
        lineTop.setBackgroundColor(color)
        lineBottom.setBackgroundColor(color)
        pointNumber.setTextColor(colorOverColor)
    }

    /**
     * Setups or updates the UI with the passed point
     */
    fun setup(point: T) {
        val equals = point == this.point
        distanceView.text = BasePoiAdapter.distanceToText(point.lastDistance)
        // Distance is refreshed before this check because it changes on every update even for the
        // same point; everything below is rebuilt only when the point differs from the one already
        // shown.
        if (equals) return
        this.point = point
        setIcon(point)
        titleView.text = point.name
        setRatings(point)
        top.visibility = if (point.isTop) View.VISIBLE else View.GONE

        BookingUiHelper.initBookingButton(bookableView, point)

        // Route points show their number and lines; a plain point hides them.
        if (point is RoutePoint) {
            // stopNumber is zero-based, so stop 0 is shown as "1"; the first stop hides the line
            // above its number and the last hides the line below.
            val number = point.stopNumber + 1
            this.pointNumber.text = String.format("%s", number)
            this.pointNumber.visibility = View.VISIBLE

            if (number == 1) {
                lineTop.visibility = View.GONE
                lineBottom.visibility = View.VISIBLE
            } else if (point.isLast) {
                lineTop.visibility = View.VISIBLE
                lineBottom.visibility = View.GONE
            } else {
                lineTop.visibility = View.VISIBLE
                lineBottom.visibility = View.VISIBLE
            }
        } else {
            this.pointNumber.visibility = View.GONE
            lineTop.visibility = View.GONE
            lineBottom.visibility = View.GONE
        }

        // The image is set asynchronously, so a URL that arrives after a newer setup call is
        // dropped.
        point.getFirstGalleryUrlTask(CollectionPlacesAdapter.EXECUTOR).onSuccess({
            if (point != this.point) return@onSuccess
            val url = it.result
            if (url != null) {
                UIL.displayImage(url, imageView)
            } else {
                imageView.setImageDrawable(null)
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * If the setting to show place ratings is on, sets the [RatingHelper] ratings from the
     * [Point.getRatingsTask] result; otherwise clears them
     */
    fun setRatings(point: T) {
        if (GuestHelper.get().showPlaceRatings()) {
            point.getRatingsTask(CollectionPlacesAdapter.EXECUTOR).onSuccess({

                // Runs on the UI thread, after the task succeeds, unless a newer point is bound;
                // ratingHelper is only null in edit mode, where this would throw.
                if (point == this.point) ratingHelper!!.setRatings(it.result)
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            ratingHelper!!.setRatings(null)
        }
    }

    /***
     * Sets the little icon next to the title
     * @param point The sight
     */
    fun setIcon(point: T) {
        val iconResource = MySightPOI.iconForPoint(point)
        // Icon size is given in dp and converted to pixels, e.g. density 2.0 gives 40x30 px.
        val w = (20 * ImageUtils.getDensity()).roundToInt()
        val h = (15 * ImageUtils.getDensity()).roundToInt()
        Utils.displayLeftCompoundDrawable(iconResource, w, h, titleView, -1)
    }

    override fun onClick(v: View) {
        // Clicks before the first setup call are ignored because no point is bound yet.
        if (point != null) {
            PlaceIntentBuilder(context, ContentDetailActivity::class.java).routePoint(point!!).start()
        }
    }

    companion object {

        val LAYOUT = R.layout.collection_place_cell
    }
}
