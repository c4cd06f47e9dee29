package com.zalletra.checkinpestana

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogFragmentViewModel
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.CheckinTestBase
import com.zalletra.checkinnonius.R
import com.zalletra.checkinnonius.ReservationFormResult
import com.zalletra.checkinpestana.pestana_webview.PestanaWebCreateAccount
import com.zalletra.localserver.LocalServer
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

@RunWith(RobolectricTestRunner::class)
class CheckinPestanaTest : CheckinTestBase() {
    private val repo get() = get<CheckinPestanaRepositoryInterface>()

    private fun View.edits(): List<EditText> = if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).edits() } }.orEmpty()

    private fun stage(number: String) = LocalServer.data.getAsJsonObject("pestana").getAsJsonArray("reservations")
        .map { it.asJsonObject }.single { it["confirmationnumber"].asString == number }["stage"].asString

    /** K6: login -> the member's reservations -> pick -> pre-check-in on the Pestana cloud -> checked in; K7: the account page link. */
    @Test
    fun k6OnlineCheckinAndK7AccountPage() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        val activity = Robolectric.buildActivity(CheckinPestanaDialogActivity::class.java,
            CheckinPestanaIntegration.askForReservationIntent(RuntimeEnvironment.getApplication())).setup().get()
        val login = waitFor { activity.findViewById<ViewGroup>(R.id.custom_content).edits().takeIf { it.size == 2 } }

        activity.findViewById<View>(R.id.tv_create_account_pestana).performClick()
        val page = Robolectric.buildActivity(PestanaWebCreateAccount::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals(LocalServer.baseUrl + "pestana/create-account", shadowOf(page.window.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl)

        login[0].setText("maria@guest.example"); login[1].setText("pg-2026")
        activity.findViewById<Button>(R.id.positive_btn).performClick()
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.reservationsRecyclerView).adapter as? ReservationsPestanaAdapter }
        assertEquals(listOf("P5001"), list.items.map { it.confirmationNumber })
        assertTrue(repo.stateObs.blockingFirst() is CheckinPestanaState.LoggedIn)

        val fragment = activity.supportFragmentManager.fragments.single() as CheckinPestanaDialogFragment
        fragment.select(list.items[0])
        val form = waitFor { fragment.viewModel.uiState.value as? CheckinNoniusViewState.PestanaPreCheckinForm }
        runBlocking { fragment.viewModel.checkinPestana(form.reservation, PesCheckinFieldsData("P5001", "Costa", form.reservation, comments = "Late arrival")) }
        assertEquals("512", userWhen { it.room != null }.room)
        assertEquals("CHECKED_IN", stage("P5001"))
        waitFor { fragment.viewModel.uiState.value as? CheckinNoniusViewState.Success }
    }

    /** K6: search by number and surname; outside pre-check-in the reservation must be CHECKED_IN. */
    @Test
    fun k6SearchReservationByNumber() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        val vm = CheckinNoniusDialogFragmentViewModel(CheckinDialogConfig("TvRemote", null))
        runBlocking { vm.validate(ReservationFormResult("Costa", "P5001")) }
        assertTrue((vm.uiState.value as CheckinNoniusViewState.Error).error.cause is PestanaNotCheckedIn)
        runBlocking { vm.validate(ReservationFormResult("lopes", "P5002")) }
        assertTrue(vm.uiState.value is CheckinNoniusViewState.Success)
        assertEquals("108", userWhen { it.room != null }.room)
    }

    /** K8: PESID in the hotel's settings turns Pestana on, its absence off; reset logs the member out. */
    @Test
    fun k8OnOffAndReset() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        assertTrue(CheckinPestanaIntegration.activeSubject.value!! && repo.active)
        assertEquals("PLX", repo.enabledStateOrNull!!.config.hotel)
        waitFor { (repo as CheckinPestanaRepository).stateObs.value } // the stored login is restored first
        repo.updatePestanaCheckinState(CheckinPestanaState.LoggedIn(repo.pestanaLogin(PestanaLoginCredentials("PG7788", "pg-2026")).blockingGet().profile!!))
        waitFor { repo.stateObs.blockingFirst() as? CheckinPestanaState.LoggedIn }

        CheckinPestanaIntegration.reset()
        waitFor { repo.stateObs.blockingFirst().takeIf { it == CheckinPestanaState.NoCheckin } }
        CheckinPestanaIntegration.refreshConfig(settings("bill")).blockingAwait()
        assertFalse(CheckinPestanaIntegration.activeSubject.value!!)
    }
}
