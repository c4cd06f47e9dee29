/*
 * Builds a detail-screen Intent and reads it back. Each setter records a kind string plus either
 * an int id or a serializable object, and returns the builder so calls can chain.
 * getContentFromIntent switches on that kind. Point, event and collection ids are looked up in the
 * RouteCore store's lists. View content and ads are read back from the serialized extra without
 * any lookup.
 */
package com.zalletra.content

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalletra.ads.Ad
import com.zalletra.screens.model.ViewContent
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.RoutePoint

/** Encodes which content a detail screen shows into its intent; [getContentFromIntent] loads it back. */
class PlaceIntentBuilder(private val context: Context, activity: Class<out Activity>) {
    private val intent = Intent(context, activity)

    /**
     * Writes KIND and ID together, so a later setter call replaces both and the last kind set
     * wins.
     */
    private fun put(kind: String, id: Int) = apply { intent.putExtra(KIND, kind).putExtra(ID, id) }

    fun pointId(id: Int) = put(POINT, id)
    fun point(point: Point) = pointId(point.id)
    fun eventId(id: Int) = put(EVENT, id)
    fun event(event: Event) = eventId(event.id)
    fun collection(id: Int) = put(COLLECTION, id)

    /** A route point keeps its stop in the route. */
    fun routePoint(point: Point) = point(point).apply {
        // Stop extras are written only for a RoutePoint; on reading, hasExtra(STOP) decides
        // whether the stored point is wrapped back into a RoutePoint.
        if (point is RoutePoint) intent.putExtra(STOP, point.stopNumber).putExtra(LAST, point.isLast)
    }

    fun viewContent(v: ViewContent) = apply { intent.putExtra(KIND, VIEW).putExtra(OBJECT, v) }
    fun ad(ad: Ad) = apply { intent.putExtra(KIND, AD).putExtra(OBJECT, ad) }

    /**
     * PointContent goes through routePoint so that a route's stop number survives the trip, and a
     * collection with a null id throws here.
     */
    fun content(c: Content<*>) = when (c) {
        is Content.PointContent -> routePoint(c.original)
        is Content.EventContent -> event(c.original)
        is Content.CollectionContent -> collection(c.original.id!!)
        is Content.ViewContentContent -> viewContent(c.original)
        is Content.AdContent -> ad(c.original)
    }

    /**
     * Returns the same Intent the setters write into, so setter calls made after build still
     * change it.
     */
    fun build(): Intent = intent

    fun start() = context.startActivity(intent)

    companion object {
        private const val KIND = "content_kind"
        private const val ID = "content_id"
        private const val OBJECT = "content"
        private const val STOP = "stop_number"
        private const val LAST = "is_last"
        private const val POINT = "point"
        private const val EVENT = "event"
        private const val COLLECTION = "collection"
        private const val VIEW = "view_content"
        private const val AD = "ad"

        /** The content the intent names, loaded from the local store; null when it is not there. Reads the store: not on the main thread. */
        @JvmStatic
        fun getContentFromIntent(intent: Intent): Content<*>? {
            val core = RouteCore.getCore()
            // A missing id reads as 0 and is matched like any other id.
            val id = intent.getIntExtra(ID, 0)
            return when (intent.getStringExtra(KIND)) {
                // Linear search of the store's points; if STOP is present but LAST is not, the
                // RoutePoint is rebuilt with last = false.
                POINT -> core.getPoints().firstOrNull { it.id == id }?.let { point ->
                    Content.PointContent(if (intent.hasExtra(STOP)) RoutePoint(point, intent.getIntExtra(STOP, 0), intent.getBooleanExtra(LAST, false)) else point)
                }
                EVENT -> core.getEvents().firstOrNull { it.id == id }?.let { Content.EventContent(it) }
                COLLECTION -> core.getRoutes().firstOrNull { it.id == id }?.let { Content.CollectionContent(it) }
                // View content and ads come from the serialized extra rather than the store, so a
                // wrong or missing object yields null.
                VIEW -> (intent.getSerializableExtra(OBJECT) as ViewContent?)?.let { Content.ViewContentContent(it) }
                AD -> (intent.getSerializableExtra(OBJECT) as Ad?)?.let { Content.AdContent(it) }
                else -> null
            }
        }
    }
}
