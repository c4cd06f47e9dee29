/*
 * Shows stored points as content rows, limited to one category when the extra is given, with that
 * category's name as the title.
 */
package com.zalletra.places

import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.ContentListActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/** The hotel's places, or only those of the category whose code is in the extra "selected_category". */
class PlacesActivity : ContentListActivity() {

    /**
     * Read from the intent on every access.
     */
    private val categoryCode: String? get() = intent.getStringExtra("selected_category")

    override fun title(): String = RouteCore.getCore().getCategories().firstOrNull { it.code == categoryCode }?.name
            ?: Localization.tf("Label_wdaa_places", "Places")

    override fun rows(): List<Row> {
        val categories = RouteCore.getCore().getCategories()
        val category = categories.firstOrNull { it.code == categoryCode }
        // A code that matches no category leaves category null, so the filter compares against
        // null and only points whose categoryId is null can remain, while the title falls back to
        // "Places".
        return RouteCore.getCore().getPoints()
                .filter { categoryCode == null || it.categoryId == category?.id }
                .map { point ->
                    Row(point.name, categories.firstOrNull { it.id == point.categoryId }?.name, point.gallery.firstOrNull(), point,
                            PlaceIntentBuilder(this, ContentDetailActivity::class.java).point(point))
                }
    }
}
