package com.zalletra.services

import com.renleren.common.utils.CFLocation
import pt.beware.RouteCore.Requestable

/** The hotel (entity) of the current app id, as synced from the app server. */
class Entity(
        val id: Int = 0,
        val appId: Long = 0,
        val name: String = "",
        val latitude: Double? = null,
        val longitude: Double? = null,
        val entityRequests: List<EntityRequest> = emptyList(),
        val memberChangeLabel: String? = null,
        val memberChangeConfirmationLabel: String? = null,
        val logoBC: String? = null,
        val imageUrlEntity: String? = null
) {
    val location: CFLocation?
        get() = if (latitude != null && longitude != null) CFLocation(latitude, longitude) else null
}

/** A special request the hotel offers: a web page ([requestURL]) or a form of a request type. */
class EntityRequest(val id: Int = 0, val name: String? = null, val imageUrl: String? = null, override val requestURL: String? = null,
                    override val requestTypeId: Int? = null) : Requestable
