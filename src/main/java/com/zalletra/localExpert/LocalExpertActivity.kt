/*
 * Lists the points marked top, highest rating first with unrated points counted as 0, each with
 * its category name, first gallery image and a detail intent.
 */
package com.zalletra.localExpert

import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.ContentListActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/** The local expert's picks: the places the hotel marks as top, best rated first. */
class LocalExpertActivity : ContentListActivity() {

    override fun title(): String = Localization.tf("Label_wdaa_local_expert", "Local expert")

    override fun rows(): List<Row> {
        val categories = RouteCore.getCore().getCategories()
        // Categories are fetched once and searched per point; a point whose category is not found
        // gets a null subtitle.
        return RouteCore.getCore().getPoints().filter { it.isTop }.sortedByDescending { it.rating ?: 0f }.map { point ->
            Row(point.name, categories.firstOrNull { it.id == point.categoryId }?.name, point.gallery.firstOrNull(), point,
                    PlaceIntentBuilder(this, ContentDetailActivity::class.java).point(point))
        }
    }
}
