/*
 * Runs the legacy concierge migration and the profile screen against the guest-assistant module,
 * with the device placed at a fixed location. Each test starts the app with the common, app and
 * guest-assistant modules and reads the user repository from the Koin context. It then waits on
 * the repository's user stream for a user in the wanted state and checks the matching record in
 * the local server's endUsers list. Main-looper idling comes after the server checks, because
 * clearing the old data and closing the screen are posted there.
 */
package com.zalletra.concierge

import android.content.Context
import android.location.Location
import android.os.Looper
import android.widget.EditText
import com.renleren.common.CFApp
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.UserStatus
import com.zalletra.app.appModule
import com.zalletra.common.commonKoinModule
import com.zalletra.concierge.views.ProfileActivity2
import com.zalletra.deviceAt
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.localserver.LocalServer
import com.zalletra.startApp
import com.zalletra.stopApp
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** G8 (legacy concierge migration) and T3 (profile screen) through the guest-assistant module and the local server. */
@RunWith(RobolectricTestRunner::class)
class ConciergeTest {
    private val here = Location("test").apply { latitude = 38.7077; longitude = -9.1365 }

    @Before
    fun start() {
        // The device location must be set before startApp, so the modules built during start see
        // it.
        AppObservables.system = deviceAt(here)
        startApp(listOf(commonKoinModule, appModule, guestAssistantKoinModule))
    }

    @After
    fun stop() = stopApp()

    /**
     * Read from the global Koin context, so this is only valid between start and stop.
     */
    private fun users(): UserRepositoryInterface = StandAloneContext.getKoin().koinContext.get()
    /**
     * Blocks for up to 20 seconds until the stream emits a user passing test; a timeout fails the
     * test with the stream's timeout error.
     */
    private fun userWhen(test: (User) -> Boolean) = users().userObservable.filter(test).timeout(20, TimeUnit.SECONDS).blockingFirst()
    /**
     * Fails unless exactly one server record carries the user's serverId.
     */
    private fun onServer(user: User) = LocalServer.data.getAsJsonArray("endUsers").map { it.asJsonObject }.single { it["id"].asLong == user.serverId }

    @Test
    fun g8TheOldConciergeUserIsRegisteredOnUpgradeOnly() {
        CFApp.storedContext.getSharedPreferences(OldConcierge.PREFS, Context.MODE_PRIVATE).edit().putString("concierge_user_name", "Rui")
                .putString("concierge_email", "rui@mail.example").putString("concierge_user_code", "old-77").commit()
        // The stored name stays after this call, so 960 must not migrate; the call with 859 below
        // does.
        maybeUpgradeConcierge(960)
        assertEquals("Rui", OldConcierge().conciergeUserName)
        maybeUpgradeConcierge(859)
        val user = userWhen { it.status == UserStatus.Registered }
        assertEquals("old-77", onServer(user)["code"].asString)
        assertEquals(5120L, user.entityId)
        // The old preferences read as cleared only after the posted main-looper work runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(OldConcierge().conciergeUserName)
    }

    @Test
    fun t3TheProfileIsSavedOnTheGuestAndTheServer() {
        users().register(createUser("Rui", "rui@mail.example", "+351911111111", countryCode = "PT", room = "305")).blockingAwait()
        val registered = userWhen { it.status == UserStatus.Registered }
        val activity = Robolectric.buildActivity(ProfileActivity2::class.java).setup().get()
        // Idled so the profile fields are filled from the registered user before the email is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val email = activity.findViewById<EditText>(R.id.profile_email)
        assertEquals("rui@mail.example", email.text.toString())
        email.setText("rui@new.example")
        activity.findViewById<EditText>(R.id.profile_room).setText("411")
        activity.findViewById<android.view.View>(R.id.profile_save).performClick()
        // Waits for the emission that carries the edited email, then checks the room saved with
        // it.
        assertEquals("411", userWhen { it.status == UserStatus.Registered && it.email == "rui@new.example" }.room)
        assertEquals("rui@new.example", onServer(registered)["email"].asString)
        // Closing the screen is posted, so isFinishing is checked only after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
