/*
 * Lists the hotel's collections with a count of their places and a cover image; each row opens the
 * detail screen for that collection.
 */
package com.zalletra.collections

import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.ContentListActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/** The hotel's collections (routes of places); a collection opens with its places in order. */
class CollectionListActivity : ContentListActivity() {

    override fun title(): String = Localization.tf("Label_wdaa_collections", "Collections")

    /**
     * Routes without an id are dropped, which keeps the route.id!! below from throwing.
     */
    override fun rows(): List<Row> = RouteCore.getCore().getRoutes().filter { it.id != null }.map { route ->
        val points = RouteCore.getCore().getRoutePoints(route)
        // The subtitle reads like "3 places". The image is the first gallery image of the first
        // place that has one, or null when none does.
        Row(route.name, "${points.size} " + Localization.tf("Label_wdaa_places", "places"), points.firstOrNull { it.gallery.isNotEmpty() }?.gallery?.first(),
                null, PlaceIntentBuilder(this, ContentDetailActivity::class.java).collection(route.id!!))
    }
}
