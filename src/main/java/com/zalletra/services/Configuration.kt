/*
 * Data model of the configuration, read back from JSON by AppDatabaseHelper, with look-ups of a
 * view by screen type and of a request type by id.
 */
package com.zalletra.services

import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType

/** The app's configuration for its entity: screens with their views, language codes, request types. */
class Configuration(
        val entityId: Int = 0,
        val multimediaBackground: String? = null,
        val logoBC: String? = null,
        /** The hotel's colours, as #RRGGBB. */
        val mainColor: String? = null,
        val backgroundColor: String? = null,
        val textColor: String? = null,
        val memberChangeAllowed: Boolean = false,
        val langs: List<String> = emptyList(),
        val screens: List<AppScreen> = emptyList(),
        val requestTypes: List<RequestType> = emptyList()
) {
    class RequestType(val id: Int = 0, val name: String? = null)

    fun canChangeMember() = memberChangeAllowed

    /**
     * Searches screens of that type in order, then their views in order, and returns the first
     * view of the wanted type; null if there is none.
     */
    fun getViewOfScreen(type: ViewType, screen: ScreenType): AppView? =
            screens.filter { it.type == screen }.flatMap { it.views }.firstOrNull { it.type == type }

    /**
     * Null for an unknown id; with duplicate ids the first one wins.
     */
    fun getRequestTypeById(id: Int): RequestType? = requestTypes.firstOrNull { it.id == id }
}
