/*
 * Holds the values gathered for a Pestana check-in, all optional and null by default, and exposes
 * the guest directly from the attached reservation.
 */
package com.zalletra.checkinpestana

import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.Reservation

data class PesCheckinFieldsData(val reservationNumber: String? = null,
                                val lastName: String? = null,
                                val reservationData: Reservation? = null,
                                val roomNumber: String? = null,
                                val comments: String? = null,
                                val hotelCode: String? = null) {
    /**
     * Null when no reservation is attached.
     */
    val guest: Guest?
        get() = reservationData?.guest
}
