package com.zalletra.checkinnonius

import android.net.wifi.WifiManager
import android.widget.*
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

@RunWith(RobolectricTestRunner::class)
class CheckinNoniusTest : CheckinTestBase() {
    private val repo get() = get<CheckinNoniusRepositoryInterface>()

    @Test
    fun k1DialogAndK4CheckOut() {
        repo.refreshConfig(5120, settings("bill")).blockingAwait()
        val a = open<CheckinNoniusDialogActivity> { putExtra("config", CheckinDialogConfig("Bill", null)) }
        form(a).let { it[0].setText("Silva"); it[1].setText("R1001") }
        a.findViewById<Button>(R.id.positive_btn).performClick()
        waitFor { a.findViewById<TextView>(R.id.status_tv).text.takeIf { it.contains("204") } }
        assertEquals("R1001", userWhen { it.room == "204" }.reservationNumber)

        repo.checkOut().blockingAwait()
        userWhen { it.room == null && it.reservationNumber == null }
    }

    @Test
    fun k2HubStays() {
        repo.refreshConfig(5120, settings("authenticate_with_hub")).blockingAwait()
        val vm = CheckinNoniusDialogFragmentViewModel(CheckinDialogConfig("Bill", null))
        waitFor { vm.uiState.value as? CheckinNoniusViewState.Input }
        runBlocking { vm.checkin("R1002", "weber", "") }
        val s = (vm.uiState.value as CheckinNoniusViewState.StaysList).noniusReservations
        assertEquals(listOf("Anna", "Karl"), s.stays!!.map { it.guest?.first_name })
        vm.selectStay(s.stays!![1], s)
        assertEquals("311", userWhen { it.room != null }.room)
    }

    @Test
    fun k3WifiGate() {
        val a = open<FragmentActivity>()
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Guest") })
        repo.refreshConfig(5120, settings("backend_nonius_requires_wifi=HotelWiFi")).blockingAwait()
        repo.validateRequirementsWithDialog(a, null, null, "TV") { Single.just(1) }.test()
        assertEquals(CheckNoniusRequirementsDialog::class.java.name, waitFor { shadowOf(a).nextStartedActivity }.component?.className)
    }
}
