/*
 * Serializable screen model that can also be built around a single view.
 */
package com.zalletra.screens.model

import java.io.Serializable

/** A screen of the configuration: a title and its views. */
class AppScreen(
        val id: Int = 0,
        val type: ScreenType = ScreenType.SINGLE,
        val title: String? = null,
        val views: List<AppView> = emptyList()
) : Serializable {
    companion object {
        /**
         * The screen takes the view's id and title and holds only that view.
         */
        fun makeScreen(view: AppView) = AppScreen(view.id, ScreenType.SINGLE, view.title, listOf(view))

        fun makeScreen(titleKey: String, type: ViewType) = makeScreen(AppView(type = type, title = titleKey))
    }
}
