package com.zalletra.checkinnonius

import android.content.Intent
import android.net.wifi.WifiManager
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zalletra.checkinbguest.ConfirmCheckinBguestActivity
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
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun k1DialogChecksInThenK4CheckOut() {
        repo.refreshConfig(5120, settings("bill")).blockingAwait()
        val a = Robolectric.buildActivity(CheckinNoniusDialogActivity::class.java, Intent(app, CheckinNoniusDialogActivity::class.java)
            .putExtra("config", CheckinDialogConfig("Bill", null))).setup().get()
        val form = waitFor { a.findViewById<ViewGroup>(R.id.custom_content).edits().takeIf { it.size == 2 } }
        form[0].setText("Silva"); form[1].setText("R1001")
        a.findViewById<Button>(R.id.positive_btn).performClick()
        waitFor { a.findViewById<TextView>(R.id.status_tv).text.takeIf { it.contains("204") } }
        assertEquals("R1001", userWhen { it.room == "204" }.reservationNumber)

        repo.checkOut().blockingAwait()
        userWhen { it.room == null && it.reservationNumber == null }
        waitFor { repo.state.blockingFirst() as? CheckinNoniusState.NoCheckin }
    }

    @Test
    fun k2HubStaysToChooseFrom() {
        repo.refreshConfig(5120, settings("authenticate_with_hub")).blockingAwait()
        val vm = CheckinNoniusDialogFragmentViewModel(CheckinDialogConfig("Bill", null))
        waitFor { vm.uiState.value as? CheckinNoniusViewState.Input }
        runBlocking { vm.checkin("R1002", "weber", "") }
        val stays = (vm.uiState.value as CheckinNoniusViewState.StaysList).noniusReservations
        assertEquals(listOf("Anna", "Karl"), stays.stays!!.map { it.guest?.first_name })
        vm.selectStay(stays.stays!![1], stays)
        assertEquals("311", userWhen { it.room != null }.room)
    }

    @Test
    fun k3OffTheHotelWifiTheGateAsks() {
        val a = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("Guest") })
        repo.refreshConfig(5120, settings("backend_nonius_requires_wifi=HotelWiFi")).blockingAwait()
        repo.validateRequirementsWithDialog(a, null, null, "TV") { Single.just(1) }.test()
        assertEquals(CheckNoniusRequirementsDialog::class.java.name, waitFor { shadowOf(a).nextStartedActivity }.component?.className)
    }

    @Test
    fun k5BGuestConfirmation() {
        val a = Robolectric.buildActivity(ConfirmCheckinBguestActivity::class.java, Intent(app, ConfirmCheckinBguestActivity::class.java)
            .putExtra("TENANT_ID", "bg1").putExtra("RESERVATION_NUMBER", "R1001").putExtra("LAST_NAME", "Silva").putExtra("SALT", "x")).setup().get()
        assertEquals("Silva", userWhen { it.room == "204" }.reservationName)
        assertTrue(waitFor { a.isFinishing.takeIf { it } })
    }
}
