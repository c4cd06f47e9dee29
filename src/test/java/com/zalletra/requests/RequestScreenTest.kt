/*
 * Drives the requests list as a guest would and checks where each request's Book button leads.
 * tapRequest opens the requests tab in a GenericActivity, clicks the Book button of the named row
 * and returns the intent that the click started. R1RequestScreenTest passes that intent to
 * RequestFormActivity and checks the fragment, dialog or next activity it produces. The test needs
 * this order: sync, tap, then open. A second sync after the pin change loads the gated hotel's
 * content.
 */
package com.zalletra.requests

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.Button
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.Router
import com.zalletra.app.SplashSync
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.concierge.views.WebViewFragment
import com.zalletra.home.HomeJobTest
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.GenericListItem
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ViewType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** Taps the "Book" of the request [name] in the hotel's requests list; the screen that it starts. */
internal fun tapRequest(name: String): Intent {
    val app = RuntimeEnvironment.getApplication()
    val list = Robolectric.buildActivity(GenericActivity::class.java, Router.getSingleScreenIntent(app, AppScreen.makeScreen("Label_wdaa_requests_tab", ViewType.REQUESTS))).setup().get()
    // findViewsWithText matches on displayed text, and single() throws if no view or more than one
    // view shows name, so row names must be unique on the list.
    val row = ArrayList<View>().also { list.window.decorView.findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.single()
    // The matched view is usually a text inside the row, so the parents are walked upward to the
    // nearest GenericListItem, whose Book button is then clicked.
    generateSequence(row) { it.parent as? View }.filterIsInstance<GenericListItem>().first().findViewById<Button>(R.id.book_btn).performClick()
    return shadowOf(list).nextStartedActivity
}

/** R1 on the shipped requests: the request screen's web page, native form, Wi-Fi warning, other app and, at Funchal, login gate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class R1RequestScreenTest : HomeJobTest() {
    private fun open(name: String) = Robolectric.buildActivity(RequestFormActivity::class.java, tapRequest(name)).setup().get().also { ShadowLooper.idleMainLooper() }

    @Test
    fun r1RequestScreen() {
        SplashSync.sync().blockingGet()
        assertTrue(open("Spa booking").supportFragmentManager.fragments.single() is WebViewFragment)
        assertTrue(open("Airport transfer").supportFragmentManager.fragments.single() is RequestsFormFragment)
        open("Housekeeping")
        assertEquals("Please connect to the WiFi network to send this request.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        val call = Intent(Intent.ACTION_VIEW, Uri.parse("tel:+351210000000"))
        // Without an activity that resolves it, the call intent would have nowhere to go; the
        // empty ResolveInfo only makes the intent resolvable.
        shadowOf(app.packageManager).addResolveInfoForIntent(call, ResolveInfo()) // the device's phone app
        assertEquals(call.data, tapRequest("Call reception").data)

        val transfer = tapRequest("Airport transfer")
        BaseApp.clearAndSetNewPin(18408) // Funchal's requests need the guest's check-in
        // This screen is built and destroyed before the sync, and the last assertion checks that
        // it started nothing afterwards.
        val left = Robolectric.buildActivity(RequestFormActivity::class.java, transfer).setup().destroy().get() // left before Funchal loads
        SplashSync.sync().blockingGet()
        val gate = open("Airport transfer")
        // The gate decides on its own and then finishes itself, so the wait lets that work
        // complete before its started activity is read.
        waitFor { gate.isFinishing }
        assertEquals(CheckinNoniusDialogActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
        assertNull(shadowOf(left).nextStartedActivity)
    }
}
