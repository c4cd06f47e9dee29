/*
 * Lists every event in the RouteCore store sorted by start time. Each row opens the event in
 * ContentDetailActivity through PlaceIntentBuilder.
 */
package com.zalletra.events

import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.ContentListActivity
import com.zalletra.content.PlaceIntentBuilder
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/** The events at the hotel and around it, soonest first. */
class AgendaActivity : ContentListActivity() {

    override fun title(): String = Localization.tf("Label_wdaa_agenda", "Agenda")

    override fun rows(): List<Row> {
        val points = RouteCore.getCore().getPoints()
        // Events without a parsable start get Long.MAX_VALUE and sort last.
        return RouteCore.getCore().getEvents().sortedBy { it.startMillis() ?: Long.MAX_VALUE }.map { event ->
            Row(event.name, event.whenText(), event.imageUrl ?: points.firstOrNull { it.id == event.pointId }?.gallery?.firstOrNull(),
                    null, PlaceIntentBuilder(this, ContentDetailActivity::class.java).event(event))
        }
    }
}
