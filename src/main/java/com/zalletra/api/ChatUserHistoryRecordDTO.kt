/*
 * Holds one history record tying a chat user to a hospitality entity and application, plus device,
 * location, stay and reservation details, mapped to JSON keys by Gson.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, so Kotlin adds a no-argument constructor and absent JSON keys
 * stay null.
 */
data class ChatUserHistoryRecordDTO(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("chatUser")
    val chatUser: ChatUserDTO? = null,
    @SerializedName("hospitality")
    val hospitality: EntityDTO? = null,
    @SerializedName("application")
    val application: ApplicationDTO? = null,
    @SerializedName("platform")
    val platform: String? = null,
    @SerializedName("mobileOS")
    val mobileOS: String? = null,
    @SerializedName("coordinates")
    val coordinates: GeoPointDTO? = null,
    @SerializedName("checkInDate")
    val checkInDate: String? = null,
    @SerializedName("checkOutDate")
    val checkOutDate: String? = null,
    @SerializedName("room")
    val room: String? = null,
    @SerializedName("reservationNumber")
    val reservationNumber: String? = null,
    @SerializedName("appVersion")
    val appVersion: String? = null
)
