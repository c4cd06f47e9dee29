/*
 * Wraps a point, event, route, view content or ad in one sealed type, so a detail screen can carry
 * any of them. It records which app gave directions, with a label built from the wrapped object's
 * kind and id.
 */
package com.zalletra.content

import com.zalletra.ads.Ad
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.screens.model.ViewContent
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route

/** Any content a detail screen shows, wrapping the [original] object. */
sealed class Content<T>(val original: T) {
    class PointContent(point: Point) : Content<Point>(point)
    class EventContent(event: Event) : Content<Event>(event)
    class CollectionContent(route: Route) : Content<Route>(route)
    class ViewContentContent(viewContent: ViewContent) : Content<ViewContent>(viewContent)
    class AdContent(ad: Ad) : Content<Ad>(ad)

    /**
     * The label is chosen by the runtime type of original: an Event with id 42 gives "EVENT_42",
     * and any other type falls to "UNKNOWN".
     */
    private val analyticsLabel: String
        get() = when (val o: Any? = original) {
            is Point -> "POINT_${o.id}"
            is Event -> "EVENT_${o.id}"
            is Route -> "COLLECTION_${o.id}"
            is ViewContent -> "VIEW_CONTENT_${o.id}"
            is Ad -> "AD_${o.id}"
            else -> "UNKNOWN"
        }

    /** Records which app the guest took directions with to this content. */
    fun analyticsDirectionsApp(app: StatisticConstants.AppForDirections) {
        // Sends "DIRECTIONS", the constant's name such as "CABIFY", and the label to the injected
        // analytics.
        StatisticConstants.analytics.event("DIRECTIONS", app.name, analyticsLabel)
    }
}
