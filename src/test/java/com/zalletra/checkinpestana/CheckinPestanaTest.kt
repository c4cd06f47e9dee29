package com.zalletra.checkinpestana

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.checkinnonius.*
import com.zalletra.checkinpestana.pestana_webview.PestanaWebCreateAccount
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CheckinPestanaTest : CheckinTestBase() {
    private val repo get() = get<CheckinPestanaRepositoryInterface>()

    @Test
    fun k6LoginPickPreCheckinAndK7AccountPage() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        val a = Robolectric.buildActivity(CheckinPestanaDialogActivity::class.java,
            CheckinPestanaIntegration.askForReservationIntent(RuntimeEnvironment.getApplication())).setup().get()
        val login = waitFor { a.findViewById<ViewGroup>(R.id.custom_content).edits().takeIf { it.size == 2 } }
        a.findViewById<View>(R.id.tv_create_account_pestana).performClick()
        assertEquals(PestanaWebCreateAccount::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        login[0].setText("maria@guest.example"); login[1].setText("pg-2026")
        a.findViewById<Button>(R.id.positive_btn).performClick()
        val rows = waitFor { a.findViewById<RecyclerView>(R.id.reservationsRecyclerView).adapter as? ReservationsPestanaAdapter }.items
        assertEquals(listOf("P5001"), rows.map { it.confirmationNumber })
        val f = a.supportFragmentManager.fragments.single() as CheckinPestanaDialogFragment
        f.select(rows[0])
        val r = waitFor { f.viewModel.uiState.value as? CheckinNoniusViewState.PestanaPreCheckinForm }.reservation
        runBlocking { f.viewModel.checkinPestana(r, PesCheckinFieldsData("P5001", "Costa", r)) }
        assertEquals("512", userWhen { it.room != null }.room)
    }

    @Test
    fun k8OnOffAndReset() {
        CheckinPestanaIntegration.refreshConfig(settings("PESID=PLX")).blockingAwait()
        assertTrue(CheckinPestanaIntegration.activeSubject.value!! && repo.active)
        waitFor { (repo as CheckinPestanaRepository).stateObs.value } // the stored login is restored first
        repo.updatePestanaCheckinState(CheckinPestanaState.LoggedIn(repo.pestanaLogin(PestanaLoginCredentials("PG7788", "pg-2026")).blockingGet().profile!!))
        waitFor { repo.stateObs.blockingFirst() as? CheckinPestanaState.LoggedIn }
        CheckinPestanaIntegration.reset()
        waitFor { repo.stateObs.blockingFirst() as? CheckinPestanaState.NoCheckin }
        CheckinPestanaIntegration.refreshConfig(settings("bill")).blockingAwait()
        assertFalse(CheckinPestanaIntegration.activeSubject.value!!)
    }
}
