/*
 * Drives the guest user and a request's chat through the guest-assistant module, with the device
 * at a fixed location. g3 registers and updates a guest, then closes the object store and starts
 * the modules again to check what was kept. g4 registers a guest the local server already knows,
 * fetches its requests, routes to one request's screen and works its chat. Server state is read
 * straight from the local server's JSON. The polling waitFor advances the paused main looper while
 * background threads run. Route resolvers are cleared after each test, so later starts register
 * their own.
 */
package com.zalletra.guestassistant

import android.content.DialogInterface
import android.location.Location
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.CFApp
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.BasicRouting
import com.zalletra.app.UserStatus
import com.zalletra.app.appModule
import com.zalletra.common.commonKoinModule
import com.zalletra.deviceAt
import com.zalletra.guestassistant.requests.RequestActivity
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.localserver.LocalServer
import com.zalletra.startApp
import com.zalletra.stopApp
import io.objectbox.BoxStore
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** G3 (the guest user) and G4 (a request's chat) through the guest-assistant module and the local server. */
@RunWith(RobolectricTestRunner::class)
class GuestAssistantTest {
    private val here = Location("test").apply { latitude = 38.7077; longitude = -9.1365 }

    @Before
    fun start() {
        // Set before startApp, so the modules see this location when they are built.
        AppObservables.system = deviceAt(here)
        startApp(listOf(commonKoinModule, appModule, guestAssistantKoinModule))
    }

    /**
     * Starts Koin again over the same storage without stopApp, then initialises the module; after
     * the object store is closed this acts as a fresh start.
     */
    private fun startModules() {
        StandAloneContext.startKoin(listOf(commonKoinModule, appModule, guestAssistantKoinModule))
        initGuestAssistantModule()
    }

    private inline fun <reified T : Any> get(): T = StandAloneContext.getKoin().koinContext.get()

    private fun serverUsers() = LocalServer.data.getAsJsonArray("endUsers").map { it.asJsonObject }

    /**
     * Blocks for up to 20 seconds for the first user passing test.
     */
    private fun userWhen(test: (User) -> Boolean): User =
            get<UserRepositoryInterface>().userObservable.filter(test).timeout(20, TimeUnit.SECONDS).blockingFirst()

    @After
    fun stop() {
        AppRouteResolver.resolvers.clear()
        stopApp()
    }

    @Test
    fun g3TheGuestIsRegisteredUpdatedAndKept() {
        val users = get<UserRepositoryInterface>()
        users.register(createUser("Rui", "rui@mail.example", "+351911111111", countryCode = "PT", room = "305")).blockingAwait()
        val registered = userWhen { it.status == UserStatus.Registered }
        val onServer = serverUsers().single { it["id"].asLong == registered.serverId }
        // The server name joins the given name and the room in parentheses.
        assertEquals("Rui (305)", onServer["name"].asString)
        assertEquals(registered.code, onServer["code"].asString)
        // The session belongs to app 18406.
        assertEquals(18406L, onServer["session"].asJsonObject["application"].asJsonObject["id"].asLong)
        assertEquals(onServer["session"].asJsonObject["id"].asLong, registered.sessionId)

        // The copy is flagged modifiedLocally, and the server must then show its new email and
        // account id.
        users.register(registered.copy(email = "rui@new.example", accountId = "4711", modifiedLocally = true)).blockingAwait()
        userWhen { it.status == UserStatus.Registered && it.email == "rui@new.example" }
        val updated = serverUsers().single { it["id"].asLong == registered.serverId }
        assertEquals("rui@new.example", updated["email"].asString)
        // The string account id is stored on the server session as the number 4711, and the room
        // stays as first registered.
        assertEquals(4711L, updated["session"].asJsonObject["pmsAccountId"].asLong)
        assertEquals("305", updated["session"].asJsonObject["room"].asString)

        get<BoxStore>().close()
        startModules()
        // After the restart the first emission is the stored user, so its serverId and edited
        // email were kept.
        val kept = get<UserRepositoryInterface>().userObservable.timeout(5, TimeUnit.SECONDS).blockingFirst()
        assertEquals(registered.serverId, kept.serverId)
        assertEquals("rui@new.example", kept.email)
        // Exactly one server record with this code shows that the restart did not register the
        // guest again.
        assertEquals(1, serverUsers().count { it["code"].asString == registered.code })
    }

    @Test
    fun g4TheRequestChatShowsNotesTakesANewOneAndCancels() {
        // The guest the local server knows, with its requests.
        val guest = serverUsers().first()
        // modifiedLocally is false because these values came from the server.
        get<UserRepositoryInterface>().register(User(serverId = guest["id"].asLong, userId = guest["userId"].asLong,
                code = guest["code"].asString, name = "Ana Costa", accessToken = guest["accessToken"].asString,
                appId = 18406, entityId = 5120, modifiedLocally = false)).blockingAwait()
        get<RequestsRepository>().fetchLatest().blockingAwait()

        val intent = AppRouteResolver.asIntent(BasicRouting.GuestAssistantRequest(501), CFApp.storedContext)!!
        assertEquals(RequestActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(RequestActivity::class.java, intent).setup().get()
        // The chat fragment comes once the request is fetched in the background.
        val list by lazy { activity.findViewById<RecyclerView>(R.id.chat_list) }
        waitFor { activity.findViewById<RecyclerView>(R.id.chat_list) != null }
        fun rows(): List<String> {
            shadowOf(activity.mainLooper).idle()
            // Specs of 0 measure without limits, and the fixed layout lets the RecyclerView bind
            // its rows before they are read.
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            return (0 until list.childCount).map { list.getChildAt(it) }
                    .mapNotNull { it.findViewById<android.widget.TextView>(R.id.chat_text)?.text?.toString() ?: (it as? android.widget.TextView)?.text?.toString() }
        }
        waitFor { rows().contains("Of course, on its way within 20 minutes.") }
        assertTrue(rows().toString(), rows().containsAll(listOf("your_request_details", "request_comments", "Could you also bring a bathrobe?")))

        activity.findViewById<EditText>(R.id.chat_input).setText("  And a pillow, please ")
        waitFor { activity.findViewById<Button>(R.id.chat_send).isEnabled }
        activity.findViewById<Button>(R.id.chat_send).performClick()
        val notesOnServer = { LocalServer.data.getAsJsonArray("requests")[0].asJsonObject.getAsJsonArray("notes").map { it.asJsonObject["text"].asString } }
        // The padded input must arrive trimmed, with its two leading spaces and one trailing space
        // removed.
        waitFor { notesOnServer().contains("And a pillow, please") }
        waitFor { rows().contains("And a pillow, please") }

        list.findViewById<Button>(R.id.chat_cancel).performClick()
        shadowOf(activity.mainLooper).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertEquals("CANCELLED", LocalServer.data.getAsJsonArray("requests")[0].asJsonObject["state"].asString)
    }

    private fun waitFor(condition: () -> Boolean) {
        // A 20-second deadline in wall time; each pass advances the main looper by 100 ms and
        // sleeps 50 ms for background threads.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }
}
