/*
 * Lighter form of the history record: nested objects use the Simple DTO types, device, coordinate
 * and app-version fields are absent, and a pmsAccountId is added.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Dates are kept as raw strings, so no format is checked here.
 */
data class ChatUserHistoryRecordDTOSimple(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("chatUser")
    val chatUser: ChatUserDTOSimple? = null,
    @SerializedName("hospitality")
    val hospitality: EntityDTOSimple? = null,
    @SerializedName("application")
    val application: ApplicationDTOSimple? = null,
    @SerializedName("checkInDate")
    val checkInDate: String? = null,
    @SerializedName("checkOutDate")
    val checkOutDate: String? = null,
    @SerializedName("room")
    val room: String? = null,
    @SerializedName("reservationNumber")
    val reservationNumber: String? = null,
    @SerializedName("pmsAccountId")
    val pmsAccountId: Long? = null
)
