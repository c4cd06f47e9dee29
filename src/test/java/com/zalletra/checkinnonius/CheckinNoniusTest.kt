package com.zalletra.checkinnonius

import android.content.Intent
import android.net.wifi.WifiManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalletra.guestassistant.user.User
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class CheckinNoniusTest : CheckinTestBase() {
    private val repo get() = get<CheckinNoniusRepositoryInterface>()

    private fun View.edits(): List<EditText> = if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).edits() } }.orEmpty()

    /** K1: the dialog's form validated on the Nonius backend, the stay saved on the guest; K4: check-out clears it. */
    @Test
    fun k1CheckinDialogThenK4CheckOut() {
        repo.refreshConfig(5120, settings("bill")).blockingAwait()
        val config = CheckinDialogConfig("Bill", null, title = "Check-in")
        val activity = Robolectric.buildActivity(CheckinNoniusDialogActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CheckinNoniusDialogActivity::class.java).putExtra("config", config)).setup().get()
        val form = waitFor { activity.findViewById<ViewGroup>(R.id.custom_content).edits().takeIf { it.size == 2 } }
        form[0].setText("Silva"); form[1].setText("R1001")
        activity.findViewById<Button>(R.id.positive_btn).performClick()
        waitFor { activity.findViewById<TextView>(R.id.status_tv).text.takeIf { it.contains("204") } }
        val user = userWhen { it.room == "204" }
        assertEquals("R1001", user.reservationNumber)
        assertTrue(repo.isCheckedIn)

        repo.checkOut().blockingAwait()
        userWhen { it.room == null && it.reservationNumber == null }
        assertEquals(CheckinNoniusState.NoCheckin, waitFor { repo.state.blockingFirst().takeIf { it == CheckinNoniusState.NoCheckin } })
    }

    /** K2: hub check-in on the app server's pre-stay/stay; two guests on the booking -> pick one. */
    @Test
    fun k2HubCheckinWithSeveralStays() {
        repo.refreshConfig(5120, settings("authenticate_with_hub")).blockingAwait()
        val vm = CheckinNoniusDialogFragmentViewModel(CheckinDialogConfig("Bill", null))
        waitFor { vm.uiState.value as? CheckinNoniusViewState.Input }
        runBlocking { vm.checkin("R1002", "weber", "") }
        val list = vm.uiState.value as CheckinNoniusViewState.StaysList
        assertEquals(listOf("Anna", "Karl"), list.noniusReservations.stays!!.map { it.guest?.first_name })
        vm.selectStay(list.noniusReservations.stays!![1], list.noniusReservations)
        assertEquals("311", userWhen { it.room != null }.room)
        waitFor { vm.uiState.value as? CheckinNoniusViewState.Success }

        // A wrong name is refused.
        repo.checkOut().blockingAwait()
        waitFor { repo.state.blockingFirst().takeIf { it == CheckinNoniusState.NoCheckin } }
        runBlocking { vm.checkin("R1002", "Smith", "") }
        assertTrue((vm.uiState.value as CheckinNoniusViewState.Error).error is AuthenticationError)
    }

    /** K3: off the hotel Wi-Fi the gate shows the Wi-Fi dialog; otherwise the action runs at once. */
    @Test
    fun k3WifiGate() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertEquals(1, repo.validateRequirementsWithDialog(activity, null, null, "TV") { Single.just(1) }.blockingGet())

        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Guest") })
        repo.refreshConfig(5120, settings("backend_nonius_requires_wifi=HotelWiFi")).blockingAwait()
        repo.validateRequirementsWithDialog(activity, null, null, "TV") { Single.just(1) }.test()
        val started = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(CheckNoniusRequirementsDialog::class.java.name, started.component?.className)
    }
}
