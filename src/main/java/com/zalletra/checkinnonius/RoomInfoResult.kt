/*
 * Holds room and guest details mapped from JSON by Gson, each property bound to a snake_case key.
 * Every property is nullable and defaults to null, so keys missing from the JSON stay null.
 */
package com.zalletra.checkinnonius

import com.google.gson.annotations.SerializedName

data class RoomInfoResult(
    @field:SerializedName("room")
    var room: String? = null,
    @field:SerializedName("guest_name")
    var guestName: String? = null,
    @field:SerializedName("reservation_nr")
    var reservationNr: String? = null,
    @field:SerializedName("guest_language")
    var guestLanguage: String? = null,
    @field:SerializedName("guest_title")
    var guestTitle: String? = null,
    @field:SerializedName("arrival_date")
    var arrivalDate: String? = null,
    @field:SerializedName("departure_date")
    var departureDate: String? = null,
    @field:SerializedName("tv_rights")
    var tvRights: String? = null
)
