/*
 * Checks the stays repository's storage rules and the row builder behind the stays list. Each
 * repository() call starts Koin with staysModule and gets a new repository, so any data the second
 * instance sees must come from storage. Stays are built relative to a fixed now, so each stay's
 * state is fixed too.
 */
package com.zalletra.stays

import com.renleren.common.CFApp
import com.zalletra.stays.Bd.Reservation
import com.zalletra.stays.Bd.ReservationsRepository
import com.zalletra.stays.Bd.staysModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.OffsetDateTime

/** Rules of the stays list (G2): one stay per code, kept across starts until cleared; rows by state, then hotel. */
@RunWith(RobolectricTestRunner::class)
class ReservationsRepositoryTest {
    private val now = OffsetDateTime.parse("2026-12-18T12:00:00Z")

    /**
     * Each stay starts inDays after now and ends two days later; for example inDays -1 runs from a
     * day before now to a day after, so that stay is current.
     */
    private fun stay(code: String, hotel: String, inDays: Long) =
            Reservation(null, hotel, null, now.plusDays(inDays), now.plusDays(inDays + 2), null, null, code, null, "Ana", null, null, null, null)

    private fun repository(): ReservationsRepository = StandAloneContext.startKoin(listOf(staysModule)).koinContext.get()

    @Test
    fun aStayIsKeptOncePerCodeUntilCleared() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        val stays = repository()
        val first = stays.put(stay("A1", "Lisbon", 3))
        stays.put(stay("B2", "Porto", 10))
        // Putting the same code again returns the first stay's id, so the stay is replaced rather
        // than added, and the new room number is kept.
        assertEquals(first.id, stays.put(stay("A1", "Lisbon", 4).copy(roomNumber = "214")).id)

        val restarted = repository()
        assertEquals(listOf("B2", "A1"), restarted.reservations.blockingFirst().map { it.reservationCode })
        assertEquals("214", restarted.get("A1")!!.roomNumber)
        restarted.clear().blockingAwait()
        assertFalse(restarted.checkIfReservationAlreadyExists("A1"))
        assertEquals(0, repository().reservations.blockingFirst().size)
    }

    @Test
    fun rowsGoCurrentUpcomingPreviousWithHeaders() {
        // C1 spans now (state 1); U1, U3 and U2 start 5, 8 and 20 days ahead (state 2); P1 ended
        // seven days ago (state 3). Upcoming rows list Lisbon before Porto, and U3 before U2 by
        // start. A state header shows on each state's first row. A name header shows wherever the
        // state or hotel changes, so U2 is the only row without one.
        val rows = reservationRows(listOf(stay("P1", "Lisbon", -9), stay("U1", "Porto", 5), stay("C1", "Lisbon", -1),
                stay("U2", "Lisbon", 20), stay("U3", "Lisbon", 8)), now)
        assertEquals(listOf("C1", "U3", "U2", "U1", "P1"), rows.map { it.reservationCode })
        assertEquals(listOf(1, 2, 2, 2, 3), rows.map { it.reservationsState })
        assertEquals(listOf(true, true, false, false, true), rows.map { it.showHeaderState })
        assertEquals(listOf(true, true, false, true, true), rows.map { it.showHeaderName })
    }
}
