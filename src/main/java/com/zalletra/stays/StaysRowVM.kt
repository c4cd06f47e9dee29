package com.zalletra.stays

import com.zalletra.stays.Bd.Reservation
import org.threeten.bp.OffsetDateTime

/** The rows of the stays list; [id] keys a row in the adapter (1 the header, 2 the add form, stays from 3). */
sealed class StaysRowVM {
    abstract val id: Long

    data class HeaderRow(override val id: Long, val title: String, val urlImage: String?, val explanation: String) : StaysRowVM()

    data class ReservationFormRow(override val id: Long, val reservationHint: String, val nameHint: String, val btnName: String) : StaysRowVM()

    /** reservationsState: 1 current, 2 upcoming, 3 previous stay. */
    data class ReservationRow(
            override val id: Long,
            val showHeaderName: Boolean,
            val entityName: String?,
            val showHeaderState: Boolean,
            val reservationsState: Int,
            val check_in_date: OffsetDateTime,
            val check_out_date: OffsetDateTime,
            val roomNumber: String?,
            val reservationCode: String,
            val onlineCheckinLimit: OffsetDateTime?,
            val lastName: String?,
            val hotelCode: String?
    ) : StaysRowVM()
}

/**
 * The stays as rows: current, then upcoming, then previous ones; within each, by hotel, and by
 * arrival (previous stays latest first). The first row of a state shows the state's label, the
 * first of a hotel within it the hotel's name. Online check-in is offered until its window ends.
 */
internal fun reservationRows(reservations: List<Reservation>, now: OffsetDateTime = OffsetDateTime.now()): List<StaysRowVM.ReservationRow> {
    fun state(r: Reservation) = when {
        r.checkoutDate.isBefore(now) -> 3
        r.checkinDate.isAfter(now) -> 2
        else -> 1
    }
    return reservations.groupBy(::state).toSortedMap().flatMap { (state, stays) ->
        val sorted = stays.sortedWith(compareBy({ it.hotel }, { it.checkinDate.toEpochSecond() * if (state == 3) -1 else 1 }))
        sorted.mapIndexed { i, r ->
            StaysRowVM.ReservationRow(
                    id = (r.id ?: 0) + 2,
                    showHeaderName = i == 0 || sorted[i - 1].hotel != r.hotel,
                    entityName = r.hotel,
                    showHeaderState = i == 0,
                    reservationsState = state,
                    check_in_date = r.checkinDate,
                    check_out_date = r.checkoutDate,
                    roomNumber = r.roomNumber,
                    reservationCode = r.reservationCode,
                    onlineCheckinLimit = r.onlineCheckinEnd,
                    lastName = r.lastName,
                    hotelCode = r.hotelCode
            )
        }
    }
}
