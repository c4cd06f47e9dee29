/*
 * Tests the check-in integration selected by a PESID setting, together with the stays screen. Each
 * test enables it through refreshConfig, then works through the dialog activity, its fragment's
 * view model, the repository's login state or StaysActivity's list. The first test walks login,
 * reservation pick, pre-check-in, reset and switch-off in that order. The others cover online
 * check-in started from a stay row, a recycled row's binding, adding a stay from the form, and
 * showing stays offline after login. Stays are seeded through ReservationsRepository, and the list
 * is laid out by hand before its views are searched.
 */
package com.zalletra.checkinpestana

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.CheckinTestBase
import com.zalletra.checkinnonius.R
import com.zalletra.checkinpestana.pestana_webview.PestanaWebCreateAccount
import com.zalletra.localserver.LocalServer
import com.zalletra.stays.Bd.Reservation
import com.zalletra.stays.Bd.ReservationsRepository
import com.zalletra.stays.StaysActivity
import com.zalletra.stays.StaysIntegration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class CheckinPestanaTest : CheckinTestBase() {
    private val repo get() = get<CheckinPestanaRepositoryInterface>()

    @Test
    fun k6PreCheckinK7AccountPageK8OnOffReset() {
        // The PESID=PLX setting turns the integration on; settings text without it turns it off
        // again at the end.
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        assertTrue(repo.active)
        val a = Robolectric.buildActivity(CheckinPestanaDialogActivity::class.java,
            CheckinPestanaIntegration.askForReservationIntent(RuntimeEnvironment.getApplication())).setup().get()
        val login = form(a)
        // The create-account link starts a separate web activity instead of changing the dialog.
        a.findViewById<View>(R.id.tv_create_account_pestana).performClick()
        assertEquals(PestanaWebCreateAccount::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        login[0].setText("maria@guest.example"); login[1].setText("pg-2026")
        a.findViewById<Button>(R.id.positive_btn).performClick()
        // Waits for the reservations adapter that appears after login, then reads its items; only
        // P5001 is expected for this account.
        val rows = waitFor { a.findViewById<RecyclerView>(R.id.reservationsRecyclerView).adapter as? ReservationsPestanaAdapter }.items
        assertEquals(listOf("P5001"), rows.map { it.confirmationNumber })
        // The dialog activity holds exactly one fragment, whose view model drives the form.
        val f = a.supportFragmentManager.fragments.single() as CheckinPestanaDialogFragment
        f.select(rows[0])
        val r = waitFor { f.viewModel.uiState.value as? CheckinNoniusViewState.PestanaPreCheckinForm }.reservation
        // Submitting the pre-check-in form stores a guest whose room, 512, comes from the server.
        runBlocking { f.viewModel.checkinPestana(r, PesCheckinFieldsData("P5001", "Costa", r)) }
        assertEquals("512", userWhen { it.room != null }.room)

        assertTrue(repo.stateObs.blockingFirst() is CheckinPestanaState.LoggedIn)
        // After reset the state turns to NoCheckin asynchronously, hence the wait.
        CheckinPestanaIntegration.reset()
        waitFor { repo.stateObs.blockingFirst() as? CheckinPestanaState.NoCheckin }
        CheckinPestanaIntegration.refreshConfig(settings("bill")).blockingAwait()
        // With no PESID in the settings, the active flag becomes false.
        assertFalse(CheckinPestanaIntegration.activeSubject.value!!)
    }

    @Test
    fun g2StayOnlineCheckinSearchesTheReservation() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        val now = OffsetDateTime.now()
        // The stay stored locally under P5001 is the one the check-in dialog, opened from its row,
        // must load.
        get<ReservationsRepository>().put(Reservation(null, "Harborline Lisbon", "PLX", now, now.plusDays(2), null, now.plusDays(1), "P5001", "Costa", "Maria", null, null, null, null))
        val stays = open<StaysActivity>()
        val list = stays.findViewById<RecyclerView>(R.id.rv_main)
        // The list is laid out by hand on each poll until the row's end button exists.
        waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 5000); list.findViewById<View>(R.id.end_button) }.performClick()
        // The dialog is built from the intent StaysActivity started, so the reservation named in
        // that intent is what the form loads.
        val a = Robolectric.buildActivity(CheckinPestanaDialogActivity::class.java, shadowOf(stays).nextStartedActivity).setup().get()
        val f = a.supportFragmentManager.fragments.single() as CheckinPestanaDialogFragment
        assertEquals("P5001", waitFor { f.viewModel.uiState.value as? CheckinNoniusViewState.PestanaPreCheckinForm }.reservation.confirmationNumber)
    }

    @Test
    fun g2ARecycledStayRowShowsOnlyItsOwnHotelNameAndButton() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        val now = OffsetDateTime.now()
        get<ReservationsRepository>().put(Reservation(null, "Harborline Lisbon", "PLX", now.plusDays(1), now.plusDays(3), null, now.plusDays(1), "P5001", "Costa", "Maria", null, null, null, null))
        // P5003 has null or empty fields where P5001 has values, so binding it into P5001's view
        // must clear them.
        get<ReservationsRepository>().put(Reservation(null, "Harborline Lisbon", "PLX", now.plusDays(2), now.plusDays(4), null, null, "P5003", null, "", null, null, null, null))
        val stays = open<StaysActivity>()
        val list = stays.findViewById<RecyclerView>(R.id.rv_main)
        val checkin = waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 5000); list.findViewById<View>(R.id.end_button) } // P5001's, with the hotel's name
        val row = list.findContainingViewHolder(checkin)!!
        list.adapter!!.bindViewHolder(row, row.layoutPosition + 1) // the view recycled for P5003, at the same hotel, with no online check-in
        // The hotel name left over from the earlier binding must be hidden.
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.tv_hotel_name).visibility)
        checkin.performClick()
        // The click must use the reservation of the latest binding, P5003, not P5001.
        assertEquals("P5003", shadowOf(stays).nextStartedActivity.getStringExtra("RESERVATION_CODE"))
    }

    @Test
    fun g2AStayAddedFromTheFormGivesTheFormBack() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        StaysIntegration.pesId2EntityNameCache = mapOf("PLX" to "Harborline Lisbon")
        val stays = open<StaysActivity>()
        val list = stays.findViewById<RecyclerView>(R.id.rv_main)
        val add = waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 5000); list.findViewById<Button>(R.id.btn_add_reservation) }
        list.findViewById<EditText>(R.id.et_reservation).setText("P5002")
        list.findViewById<EditText>(R.id.et_last_name).setText("Lopes")
        add.performClick()
        // Polls until the repository has stored P5002.
        waitFor { stays.reservationsRepository.get("P5002") }
        // The add button becomes visible again once adding finishes, showing the form is back.
        waitFor { add.takeIf { it.visibility == View.VISIBLE } }
    }

    @Test
    fun g2AMembersStaysShowWhileOffline() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        // Each poll subscribes afresh; a first value appears once a stored state has been
        // restored.
        waitFor { repo.stateObs.test().values().firstOrNull() } // the stored state, restored
        // Logs in against the server and stores the returned profile as the logged-in state while
        // the server is still up.
        repo.updatePestanaCheckinState(CheckinPestanaState.LoggedIn(repo.pestanaLogin(PestanaLoginCredentials("maria@guest.example", "pg-2026")).blockingGet().profile!!))
        waitFor { repo.stateObs.blockingFirst() as? CheckinPestanaState.LoggedIn }
        LocalServer.stop() // the device goes offline
        val stays = open<StaysActivity>()
        // The list must become visible with the server stopped.
        waitFor { stays.findViewById<View>(R.id.rv_main).takeIf { it.visibility == View.VISIBLE } }
    }
}
