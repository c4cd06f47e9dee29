package com.zalletra.stays.Bd

import org.threeten.bp.OffsetDateTime

/**
 * One of the guest's stays as kept on the device; id is given by [ReservationsRepository.put] and
 * reservationCode identifies the stay.
 */
data class Reservation(
        val id: Long?,
        val hotel: String,
        val hotelCode: String?,
        val checkinDate: OffsetDateTime,
        val checkoutDate: OffsetDateTime,
        val onlineCheckinStart: OffsetDateTime?,
        val onlineCheckinEnd: OffsetDateTime?,
        val reservationCode: String,
        val lastName: String?,
        val guestName: String,
        val roomName: String?,
        val roomNumber: String?,
        val stage: String?,
        val ratePlanName: List<String>?
)
