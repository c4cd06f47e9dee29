/*
 * Once the fragment's views exist, it reads the content from the intent on an io thread. Back on
 * the main thread, it shows a toast and closes if nothing was found. Otherwise it builds the page
 * by adding views to the fragment's list in call order: the header, then the body item, then one
 * cell per stop for a collection. The last header is kept so that scrolling can fade it into the
 * nav bar, and the pending load is disposed in onDestroy.
 */
package com.zalletra.content

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.zalletra.R
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.events.whenText
import com.zalletra.places.SequentialCollectionPlaceView
import com.zalletra.screens.GenericListItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.RoutePoint
import pt.beware.common.Localization

/**
 * The detail page of the content its intent names (see [PlaceIntentBuilder]): a place, an event,
 * a collection with its places in order, a configured view content or an ad. A [PlaceHeaderView]
 * with the images, title and subtitles comes first; the text, link and book button follow.
 */
class ContentDetailActivity : AppCompatActivity(), ObservableScrollViewCallbacks, NavBarActivity {

    /**
     * Found lazily in the layout, so it is usable only after setContentView.
     */
    internal val fragment: ContentDetailFragment by lazy { supportFragmentManager.findFragmentById(R.id.fragment) as ContentDetailFragment }
    /**
     * Set by showHeader; while it is null, onScrollChanged does nothing.
     */
    internal var header: PlaceHeaderView? = null
    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_detail_activity)
        // Loading waits for the fragment's views because every show step adds views to its list.
        fragment.setOnView {
            // The result is wrapped in a list because an RxJava 2 Single cannot emit null. An
            // empty list means not found, and any load error simply closes the screen.
            loading = Single.fromCallable { listOfNotNull(PlaceIntentBuilder.getContentFromIntent(intent)) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ found ->
                        val content = found.firstOrNull()
                        if (content == null) {
                            Toast.makeText(this, Localization.tf("Label_wdaa_content_not_found", "This content is no longer available"), Toast.LENGTH_LONG).show()
                            finish()
                        } else show(content)
                    }, { finish() })
        }
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    private fun show(content: Content<*>) {
        // View contents and ads have no coordinates, so their headers never get a map button.
        when (val o: Any? = content.original) {
            is Point -> showPoint(o)
            is Event -> showEvent(o)
            is Route -> showCollection(o)
            is com.zalletra.screens.model.ViewContent -> showHeader(o.title, listOfNotNull(o.imageUrl)).also { body(o.text, o.url) }
            is com.zalletra.ads.Ad -> showHeader(o.title, listOfNotNull(o.image)).also { body(null, o.url) }
        }
    }

    /**
     * The map button appears only when both lat and lon are given; with no images the gallery is
     * hidden.
     */
    private fun showHeader(title: String?, images: List<String>, lat: Double? = null, lon: Double? = null): PlaceHeaderView {
        val header = PlaceHeaderView(this)
        if (images.isNotEmpty()) header.galleryView.setupWithZoomForUrls(images, this) else header.galleryView.visibility = android.view.View.GONE
        if (lat != null && lon != null) {
            header.setButton(ContextCompat.getDrawable(this, R.drawable.map_pin)!!) {
                // The query repeats the point with the URL-encoded title as its label. For
                // example, lat 38.7, lon -9.1 and title "Café" give
                // geo:38.7,-9.1?q=38.7,-9.1(Caf%C3%A9).
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lon?q=$lat,$lon(${Uri.encode(title.orEmpty())})")))
            }
        } else header.hideButton()
        header.setTitle(title.orEmpty())
        // Views are appended in call order, so the header must be added before the body and the
        // collection cells.
        fragment.addHeaderView(header)
        // Only the most recent header is remembered, for the scroll fade.
        this.header = header
        return header
    }

    /** The text (links open in their app), the link line and, for bookable content, the book button. */
    private fun body(text: String?, url: String?, bookable: pt.beware.RouteCore.Requestable? = null): GenericListItem {
        val item = GenericListItem(this)
        item.setTitle(null)
        // A tapped link in the text is opened with ACTION_VIEW on its URL.
        item.setText(text) { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        item.setUrl(url)
        item.setImages(null)
        // In this class only showPoint passes something bookable, so only places get a book
        // button.
        if (bookable != null) item.setBookable(bookable, Localization.tf("Label_wdaa_book", "Book"))
        fragment.addHeaderView(item)
        return item
    }

    private fun showPoint(point: Point) {
        val header = showHeader(point.name, point.gallery, point.latitude, point.longitude)
        // Uses the name of the category whose id matches the point's; it is null when none
        // matches.
        header.setPointSubtitle(RouteCore.getCore().getCategories().firstOrNull { it.id == point.categoryId }?.name)
        // Shown only when the point has a rating: 4.5 with 12 ratings shows "★ 4.5 (12)".
        point.rating?.let { header.addSubtitle(null, "★ $it (${point.ratingCount})") }
        // A stopNumber of 0 is shown as "Stop 1".
        if (point is RoutePoint) header.addSubtitle(null, Localization.tf("Label_wdaa_stop", "Stop") + " ${point.stopNumber + 1}")
        body(point.description, null, point)
    }

    private fun showEvent(event: Event) {
        // Looks up the event's place by pointId among all points; it is null when there is no
        // pointId or no point matches.
        val place = event.pointId?.let { id -> RouteCore.getCore().getPoints().firstOrNull { it.id == id } }
        // The event's own image comes first; without one, the place's gallery is used. The place's
        // coordinates, when there are any, give the map button.
        val header = showHeader(event.name, listOfNotNull(event.imageUrl).ifEmpty { place?.gallery.orEmpty() }, place?.latitude, place?.longitude)
        header.setPointSubtitle(place?.name)
        event.whenText()?.let { header.addSubtitle(null, it) }
        body(event.description, null)
    }

    private fun showCollection(route: Route) {
        val points = RouteCore.getCore().getRoutePoints(route)
        // Uses the first five images across the stops. Stops with 3 and 4 images give all 3 of the
        // first and 2 of the second.
        val header = showHeader(route.name, points.flatMap { it.gallery }.take(5))
        header.setPointSubtitle(null)
        header.addSubtitle(null, "${points.size} " + Localization.tf("Label_wdaa_places", "places"))
        body(route.description, null)
        for (point in points) {
            @Suppress("UNCHECKED_CAST")
            val cell = LayoutInflater.from(this).inflate(SequentialCollectionPlaceView.LAYOUT, null) as SequentialCollectionPlaceView<RoutePoint>
            // ListView header views need AbsListView.LayoutParams; the height is a fixed
            // dimension.
            cell.layoutParams = android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.collection_cell_height))
            cell.setup(point)
            fragment.addHeaderView(cell)
        }
    }

    override fun getNavBar(): NavBar = fragment.navbar

    override fun onBackPressed() {
        // The fragment is asked first; it never uses the press, so the default back always runs.
        if (!fragment.handleOnBackPressed()) super.onBackPressed()
    }

    /** The header's colour fades into the nav bar's as the gallery scrolls away under it. */
    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        val header = header ?: return
        // The range is the gallery height minus the nav bar height, at least 1 so a zero range
        // cannot divide. With a 600 gallery and a 150 bar, scrollY 225 gives 0.5, and any scrollY
        // past 450 is clamped to 1.
        val range = (header.galleryView.height - fragment.navbar.height).coerceAtLeast(1)
        header.setScrollStateRatio((scrollY.toFloat() / range).coerceIn(0f, 1f))
    }

    /**
     * Touch events play no part in the fade; only the scroll position does.
     */
    override fun onDownMotionEvent() {
    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {
    }
}
