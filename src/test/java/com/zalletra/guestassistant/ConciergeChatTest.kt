/*
 * Syncs, then opens Home with an open extra of chat and follows the started intent into the chat
 * screen. There a registration popup appears for a guest who has no account yet. The class
 * inherits from HomeJobTest for the class-level server start, the view walker and the polling
 * waitFor. Location permission and a last known fix are set before the chat screen is built.
 */
package com.zalletra.guestassistant

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.Button
import android.widget.EditText
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashSync
import com.zalletra.guestassistant.chat.ChatActivity
import com.zalletra.home.HomeActivity
import com.zalletra.home.HomeJobTest
import com.zalletra.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** G5 through BaseApp: home's open=chat reaches the concierge chat, where a new guest registers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class ConciergeChatTest : HomeJobTest() {
    @Test
    fun g5HomeOpensTheConciergeChatWhereANewGuestRegisters() {
        SplashSync.sync().blockingGet()
        Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("open", "chat")).setup()
        // Home only records the start, so the chat activity is built from the recorded intent.
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 38.7077; longitude = -9.1365; time = 1 })
        val activity = Robolectric.buildActivity(ChatActivity::class.java, chat).setup().get()
        ShadowLooper.idleMainLooper()

        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        // The popup's inputs are, in order, name, email and phone, as filled below.
        val inputs = views(popup.window!!.decorView).filterIsInstance<EditText>()
        inputs[1].setText("lia@mail.example")
        inputs[2].setText("+351933333333")
        val register = popup.getButton(AlertDialog.BUTTON_POSITIVE)
        register.performClick()
        ShadowLooper.idleMainLooper()
        val onServer = { LocalServer.data.getAsJsonArray("endUsers").map { it.asJsonObject }.filter { it["email"]?.asString == "lia@mail.example" } }
        // Without a name the popup stays open and nothing reaches the server.
        assertTrue(popup.isShowing && onServer().isEmpty())
        inputs[0].setText("Lia")
        register.performClick()
        // waitFor treats false as not yet and polls up to 400 times at 50 ms.
        waitFor { onServer().isNotEmpty() && !popup.isShowing }
        assertEquals("Lia", onServer().single()["name"].asString)

        activity.findViewById<EditText>(R.id.chat_input).setText("Is the pool open late?")
        waitFor { activity.findViewById<Button>(R.id.chat_send).isEnabled }
        activity.findViewById<Button>(R.id.chat_send).performClick()
        // The message counts only once a chat entry carries the new guest's server id.
        waitFor { LocalServer.data.getAsJsonArray("chat").any { it.asJsonObject["endUserId"].asLong == onServer().single()["id"].asLong } }
    }
}
