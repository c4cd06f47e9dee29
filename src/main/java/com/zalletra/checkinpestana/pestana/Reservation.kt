/*
 * Holds one reservation read from JSON, with each field bound to a lowercase key by its Gson
 * SerializedName. isValid checks a given moment against the online check-in window. arrivalDate
 * and departureDate turn the plain stay dates into offset date-times at noon in the device's zone.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Every field is nullable, so a key missing from the JSON leaves null instead of failing, and each
 * caller must handle that.
 */
data class Reservation(
    @SerializedName("confirmationnumber")
    val confirmationNumber: String?,
    @SerializedName("internalid")
    val internalId: String?,
    @SerializedName("stage")
    val stage: String?,
    @SerializedName("arrival")
    val arrival: LocalDate?,
    @SerializedName("departure")
    val departure: LocalDate?,
    @SerializedName("onlinecheckinstart")
    val onlineCheckinStart: LocalDateTime?,
    @SerializedName("onlinecheckinend")
    val onlineCheckinEnd: LocalDateTime?,
    @SerializedName("hotelcode")
    val hotelcode: String?,
    @SerializedName("ratecode")
    val rateCode: String?,
    @SerializedName("roomtypecode")
    val roomTypeCode: String?,
    @SerializedName("ratedetails")
    val rateDetails: List<String>?,
    @SerializedName("roomtypename")
    val roomTypeName: String?,
    @SerializedName("roomnumber")
    val roomNumber: String?,
    @SerializedName("guest")
    val guest: Guest?,
) {

    // True only while the online check-in window is open (both bounds exclusive).
    fun isValid(atDateTime: LocalDateTime = LocalDateTime.now()): Boolean =
        onlineCheckinStart?.isBefore(atDateTime) == true &&
        onlineCheckinEnd?.isAfter(atDateTime) == true

    /**
     * This is null when arrival is null. For example, an arrival day on a device set to a UTC+1
     * zone becomes that day at 12:00+01:00.
     */
    val arrivalDate: OffsetDateTime?
        get() = arrival?.let {
            // The offset comes from the device's default zone, so the same arrival yields a
            // different offset on devices set to different zones.
            ZonedDateTime.of(it, LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime()
        }

    /**
     * This applies the same noon and device-zone conversion as arrivalDate to departure, and it is
     * null when departure is null.
     */
    val departureDate: OffsetDateTime?
        get() = departure?.let {
            ZonedDateTime.of(it, LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime()
        }

}
