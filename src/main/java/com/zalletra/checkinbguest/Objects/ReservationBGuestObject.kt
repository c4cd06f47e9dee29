package com.zalletra.checkinbguest.Objects

/** B-Guest's answer: the reservation's stay period (ISO offset date-times), name, room and guest last name. */
data class ReservationBGuestObject(val reservation: Reservation? = null) {
    data class Reservation(
        val periodStart: String? = null,
        val periodEnd: String? = null,
        val name: String? = null,
        val room: String? = null,
        val lastName: String? = null
    )
}
