/*
 * Exercises the check-in repository behind CheckinNoniusRepositoryInterface against the local
 * server, using CheckinTestBase's Koin setup and polling helpers. Most tests first load hotel
 * settings through refreshConfig(5120, ...), whose additional text selects a feature. They then
 * drive a dialog activity, the view model or the repository directly, and check the guest kept by
 * UserRepositoryInterface or ObjectBox. The tests cover the reservation dialog with bill and
 * clear, picking one stay from a list, the Wi-Fi gate, validating a stored reservation on start,
 * and confirming a stay with no departure or an unknown number.
 */
package com.zalletra.checkinnonius

import android.net.wifi.WifiManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.app.t
import com.zalletra.bill.BillActivity
import com.zalletra.checkinbguest.ConfirmCheckinBguestActivity
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.localserver.LocalServer
import com.zalletra.settings.SettingsActivity
import io.objectbox.BoxStore
import io.reactivex.Single
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class CheckinNoniusTest : CheckinTestBase() {
    /**
     * A getter rather than a stored value, so nothing is fetched from Koin until a test reads
     * repo.
     */
    private val repo get() = get<CheckinNoniusRepositoryInterface>()

    @Test
    fun k1DialogAndK4CheckOut() {
        repo.refreshConfig(5120, settings("bill")).blockingAwait()
        val a = open<CheckinNoniusDialogActivity> { putExtra("config", CheckinDialogConfig("Bill", null)) }
        // The first field takes the name and the second the reservation number, in the order form
        // returns them.
        form(a).let { it[0].setText("Silva"); it[1].setText("R1001") }
        a.findViewById<Button>(R.id.positive_btn).performClick()
        // Polls until the status text mentions room 214, the room the server holds for this
        // reservation.
        waitFor { a.findViewById<TextView>(R.id.status_tv).text.takeIf { it.contains("214") } }
        assertEquals("R1001", userWhen { it.room == "214" }.reservationNumber)
        // G1: the checked-in guest is registered, so its bill opens
        userWhen { it.accessToken != null }
        val bill = open<BillActivity>().findViewById<RecyclerView>(R.id.bill_list)
        // The list is laid out by hand on each poll, and row 2 is the first item row of this
        // guest's bill.
        assertEquals("Restaurant Maré – dinner", waitFor { bill.measure(0, 0); bill.layout(0, 0, 1080, 5000); bill.getChildAt(2)?.findViewById<TextView>(R.id.tv_description)?.text?.toString() })

        // K4: Settings' clear row, until the screen reloads, while a slow reader holds up the guest's updates
        val list = open<SettingsActivity>().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val users = get<UserRepositoryInterface>()
        val busy = CountDownLatch(1)
        // skip(1) passes over the current value, so this subscriber takes the next update. It
        // releases the latch, then sleeps 3 s on the emitting thread, holding up later deliveries
        // while the clear row is tapped.
        users.userObservable.skip(1).take(1).subscribe { busy.countDown(); Thread.sleep(3000) }
        // Setting isPreCheckinValidated emits the update that the slow subscriber receives.
        users.register(users.userObservable.blockingFirst().copy(isPreCheckinValidated = true)).subscribe()
        // Waiting on the latch makes sure the slow reader is already busy before the clear row is
        // clicked.
        busy.await()
        val rows = list.adapter
        (rows.getView(rows.count - 1, null, list) as ViewGroup).getChildAt(1).performClick()
        // The reload shows up as a new adapter instance, detected by identity.
        waitFor { list.adapter.takeIf { it !== rows } }
        // The stored guest with id 1 must have lost its reservation number despite the update held
        // up in flight.
        assertNull(get<BoxStore>().boxFor(User::class.java)[1].reservationNumber)
    }

    @Test
    fun k2HubStays() {
        repo.refreshConfig(5120, settings("authenticate_with_hub")).blockingAwait()
        val vm = CheckinNoniusDialogFragmentViewModel(CheckinDialogConfig("Bill", null))
        // The view model must reach the Input state before checkin is called.
        waitFor { vm.uiState.value as? CheckinNoniusViewState.Input }
        // checkin is a suspend function, so runBlocking holds the test until it has set the next
        // state.
        runBlocking { vm.checkin("R1002", "weber", "") }
        val s = (vm.uiState.value as CheckinNoniusViewState.StaysList).noniusReservations
        // The hub returns two stays for this reservation, listed in this order.
        assertEquals(listOf("Anna", "Karl"), s.stays!!.map { it.guest?.first_name })
        // Picking the second stay stores that guest, with room 305.
        vm.selectStay(s.stays!![1], s)
        assertEquals("305", userWhen { it.room != null }.room)
        // isCheckedIn is read again on each poll until it becomes true.
        waitFor<Boolean> { repo.isCheckedIn.takeIf { it } } // the state follows the stored guest
        repo.verifyRoom().blockingGet() // the re-validation keeps the picked guest
        // After re-validation, the stored name must still be the second stay's guest, not the
        // first.
        assertEquals("Karl Weber", get<BoxStore>().boxFor(User::class.java)[1].name)
    }

    @Test
    fun k3WifiGate() {
        val a = open<FragmentActivity>()
        // The device reports SSID Guest, which differs from the HotelWiFi that the settings below
        // require.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Guest") })
        repo.refreshConfig(5120, settings("backend_nonius_requires_wifi=HotelWiFi")).blockingAwait()
        // test() subscribes so the validation runs. Its result is not checked, only the gate
        // activity it starts.
        repo.validateRequirementsWithDialog(a, null, null, "TV") { Single.just(1) }.test()
        val gate = waitFor { shadowOf(a).nextStartedActivity }
        assertEquals(CheckNoniusRequirementsDialog::class.java.name, gate.component?.className)
        val d = Robolectric.buildActivity(CheckNoniusRequirementsDialog::class.java, gate).setup().get()
        // About 2 s of idling, 40 passes of 50 ms, gives the gate time to close if it were going
        // to.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertFalse(d.isFinishing) // still waiting off the hotel's Wi-Fi
        repo.refreshConfig(5120, settings("bill")).blockingAwait() // the hotel's settings now name no Wi-Fi
        Robolectric.buildActivity(CheckNoniusRequirementsDialog::class.java, gate).setup() // the gate, recreated
    }

    @Test
    fun k1AStoredCheckInIsValidatedWhenTheRepositoryStarts() {
        val users = get<UserRepositoryInterface>()
        // The reservation is stored before repo is first read, so the repository sees it when it
        // is created.
        users.register(users.userObservable.blockingFirst().copy(reservationName = "Silva", reservationNumber = "R1001")).blockingAwait()
        userWhen { it.reservationNumber == "R1001" }
        repo // the app's repository, made with the guest's stored reservation
        assertEquals("214", userWhen { it.room != null }.room)
    }

    @Test
    fun k5BGuestStayWithoutCheckOutTakesTheNextDayAndAnUnknownOneFails() {
        // Removing departure from reservation P5002 on the server leaves that stay without a
        // check-out date.
        LocalServer.data.getAsJsonArray("reservations").map { it.asJsonObject }.single { it["booking"].asString == "P5002" }.remove("departure")
        val stored = get<UserRepositoryInterface>().userObservable.filter { it.pmsReservationNumber == "P5002" }.test()
        // Opens the confirmation activity with tenant, reservation number and last name, then
        // waits until it finishes, whether the check-in worked or not.
        fun confirm(number: String) = open<ConfirmCheckinBguestActivity> {
            putExtra("TENANT_ID", "harborline-porto"); putExtra("RESERVATION_NUMBER", number); putExtra("LAST_NAME", "Lopes")
        }.also { a -> waitFor<Boolean> { a.isFinishing.takeIf { it } } }
        confirm("P5002")
        // With no departure on the server, the stored check-out date is the day after today.
        assertEquals(LocalDate.now().plusDays(1), waitFor { stored.values().firstOrNull() }.checkOutDate!!.toLocalDate())
        confirm("P5999")
        // The unknown number P5999 ends with a toast carrying the failed_checkin text.
        assertEquals(t("failed_checkin"), waitFor { ShadowToast.getTextOfLatestToast() })
    }
}
