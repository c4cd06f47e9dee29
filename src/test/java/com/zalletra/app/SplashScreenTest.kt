/*
 * Drives SplashScreen against the local server. start() boots the app without an initial sync and
 * turns off member choice, so the hotel opens Home directly. Tests then launch the splash activity
 * and poll the main looper until it starts Home or shows a dialog. One test checks the forwarded
 * extra and the loaded entity. The other removes the hotel so the first sync fails, then restores
 * it before pressing retry.
 */
package com.zalletra.app

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.zalletra.localserver.LocalServer
import com.zalletra.startApp
import com.zalletra.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** S1: the launcher syncs the hotel from the app server, then opens Home. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Before
    fun start() {
        // sync = false leaves the sync to the splash screen itself, which is what both tests
        // observe.
        startApp(listOf(appModule), sync = false)
        // A single hotel: a group whose guest may choose its member opens the member list first (T2).
        LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["configuration"].asJsonObject.addProperty("memberChangeAllowed", false)
    }

    @After
    fun stop() = stopApp()

    private fun launch(intent: Intent = Intent()) = Robolectric.buildActivity(SplashScreen::class.java, intent).setup().get()

    /**
     * Polls up to 400 times, 50 ms apart, about 20 seconds in all. It idles the main looper before
     * each check, returns the first non-null value, and otherwise fails with timed out.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        error("timed out")
    }

    @Test
    fun s1SyncsTheHotelThenOpensHomeWithTheMessage() {
        val splash = launch(Intent().putExtra("txt", "Welcome!"))
        val home = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals("com.zalletra.home.HomeActivity", home.component!!.className)
        // The txt extra given to the splash screen must reach Home unchanged.
        assertEquals("Welcome!", home.getStringExtra("txt"))
        val loaded = EntityConfig.status.blockingFirst() as EntityConfig.Status.Loaded
        // The loaded entity's name must match the hotel's name in the server data, showing the
        // entity came from this sync.
        assertEquals(LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["entity"].asJsonObject["name"].asString, loaded.entity.name)
    }

    @Test
    fun aFailedSyncOffersRetry() {
        val apps = LocalServer.data.getAsJsonObject("apps")
        // Removing the hotel entry from the server data makes the splash screen's sync fail and
        // show the retry dialog.
        val hotel = apps.remove("18406")
        val splash = launch()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        // The hotel is restored only after the dialog is up, so the first sync fails and the retry
        // succeeds.
        apps.add("18406", hotel)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("com.zalletra.home.HomeActivity", waitFor { shadowOf(splash).nextStartedActivity }.component!!.className)
    }
}
