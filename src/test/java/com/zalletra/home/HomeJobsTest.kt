/*
 * Runs one app job per class through BaseApp with the local server. The jobs are home, PIN entry,
 * notifications, the AR view, stays, online check-in with confirmation, group member choice and
 * weather. HomeJobTest holds the helpers: views lists a view and all its descendants, and waitFor
 * polls while idling the main looper. nextStarted and openNext follow the activity the app started
 * and build it, tapShortcut clicks a home shortcut by title, and guest waits for the current user
 * to match. Server data is edited before SplashSync.sync, so the sync loads the changed settings.
 */
package com.zalletra.home

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.Pin
import com.zalletra.R
import com.zalletra.app.BaseApp
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.Notif
import com.zalletra.app.SplashScreen
import com.zalletra.app.SplashSync
import com.zalletra.app.t
import com.zalletra.ar.ArActivity
import com.zalletra.changelocation.ChooseGroupMemberActivity
import com.zalletra.changelocation.EntitiesListAdapter
import com.zalletra.checkinbguest.ConfirmCheckinBguestActivity
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinpestana.CheckinPestanaDialogFragment
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.ReservationsPestanaAdapter
import com.zalletra.common.Registry
import com.zalletra.common.keys.AppTranslationKeys
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.localserver.LocalServer
import com.zalletra.stays.StaysActivity
import com.zalletra.weather.WeatherActivity
import com.zalletra.weather.views.TodayWeatherCell
import com.zalletra.weather.views.WeatherCell
import java.text.DateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** S2, S4, S6, C6, G2, K5 (at Porto), T2, W1 with C5 through BaseApp and the local server; one job a class, as each app start needs a fresh process. */
abstract class HomeJobTest {
    companion object {
        /**
         * Started once for each class, before any test runs.
         */
        @BeforeClass @JvmStatic fun server() { LocalServer.start() }
    }

    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are getters, so each read sees the server data as it is at that moment.
     */
    protected val hotelName get() = LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["entity"].asJsonObject["name"].asString

    /**
     * Pre-order: the view itself first, then each child's subtree in child order.
     */
    protected fun views(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
    protected fun Dialog.all() = views(window!!.decorView)
    protected fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
    protected val settings get() = LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["settings"].asJsonObject

    /** Waits for a value that is neither null nor false. */
    protected fun <T> waitFor(value: () -> T?): T {
        // Returns the first value that is neither null nor false; 400 passes with 50 ms sleeps
        // give about 20 seconds before failing.
        repeat(400) { ShadowLooper.idleMainLooper(); value()?.takeUnless { it == false }?.let { return it }; Thread.sleep(50) }
        error("timed out")
    }

    /**
     * Each call takes the next intent from the application's record of started activities, so the
     * intent is consumed.
     */
    fun nextStarted(): Intent = waitFor { shadowOf(app).nextStartedActivity }

    /** The screen the app started, of class [A]. */
    inline fun <reified A : Activity> openNext(intent: Intent = nextStarted()): A {
        // Fails if the recorded intent targets another class, before anything is built.
        assertEquals(A::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(A::class.java, intent).setup().get()
    }

    /** Opens Home and taps its shortcut [title]. */
    protected fun tapShortcut(title: String) {
        // Builds a fresh Home each time and waits up to 20 seconds for a shortcut with the title;
        // the first match is clicked with a new View as the source.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.shortcutHelper.shortcutsObs.map { it.filter { s -> s.title == title } }.filter { it.isNotEmpty() }.timeout(20, TimeUnit.SECONDS).blockingFirst()[0].onClick(View(home))
    }

    protected fun guest(test: (User) -> Boolean): User =
            waitFor { StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>().userObservable.blockingFirst().takeIf(test) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class S2HomeTest : HomeJobTest() {
    @Test
    fun s2Home() {
        SplashSync.sync().blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java).putExtra("txt", "Welcome!")).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = views(home.window.decorView).mapNotNull { (it as? TextView)?.text?.toString() }
        assertTrue(texts.toString(), texts.containsAll(listOf(hotelName, "Contacts")))
        // Waits until the shortcut row's adapter holds exactly two items.
        val row = waitFor { home.shortcutsView!!.takeIf { it.adapter!!.itemCount == 2 } }
        home.window.decorView.apply { measure(exactly(480), exactly(800)); layout(0, 0, 480, 800) }
        // After the window is laid out at 480 by 800, keeps only the tiles whose right edge fits
        // within the row.
        val tiles = (0 until row.childCount).map { row.getChildAt(it) as TextView }.filter { it.right <= row.width } // the tiles on screen
        assertEquals(listOf("TV", "Your bill"), tiles.map { it.text.toString() })
        val dialogs = ShadowDialog.getShownDialogs()
        // The txt extra must appear in one of the shown dialogs.
        assertTrue(dialogs.any { d -> d.all().any { (it as? TextView)?.text == "Welcome!" } })
        // Clicking the dialog button stores the consent flag in the preferences named after the
        // package.
        dialogs.firstNotNullOf { it.findViewById<Button>(R.id.button) }.performClick()
        assertTrue(app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getBoolean("AgreedToGDPR", false))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class S4PinTest : HomeJobTest() {
    @Test
    fun s4Pin() {
        Pin.showPinDialog(Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.all().filterIsInstance<EditText>().single().setText("1234")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var next: Intent? = null
        // Polls up to 400 times at 50 ms for the splash screen to start.
        repeat(400) { if (next == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50); next = shadowOf(app).nextStartedActivity } }
        assertEquals(SplashScreen::class.java.name, next!!.component!!.className)
        // The entered PIN selects the app id that the server's pins map gives it.
        assertEquals(LocalServer.data.getAsJsonObject("pins")["1234"].asInt, Registry.appId)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class S6NotificationTest : HomeJobTest() {
    @Test
    fun s6Notification() {
        Notif.defaultNotif(app, "Breakfast is served", null).display()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The pending intent is read back through its shadow, so the test sees the saved intent
        // without sending it.
        val intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(SplashScreen::class.java.name, intent.component!!.className)
        assertEquals("Breakfast is served", intent.getStringExtra("txt"))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class C6ArViewTest : HomeJobTest() {
    @Test
    fun c6ArView() {
        SplashSync.sync().blockingGet()
        val ar = Robolectric.buildActivity(ArActivity::class.java, ArActivity.getIntentForEntity(app)).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(hotelName, ar.findViewById<NavBar>(R.id.navbar).title)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class G2YourStaysTest : HomeJobTest() {
    @Test
    fun g2TheStaysShortcutLogsInThenOpensTheMembersStays() {
        // Set before the sync, so the stays shortcut is offered.
        settings.addProperty("additionalConfigs", "your_stays;PESID=PLX")
        SplashSync.sync().blockingGet()
        tapShortcut("Your stays")
        val login = openNext<CheckinPestanaDialogActivity>()
        // Waits until the login shows exactly two inputs, then fills them with the two values in
        // order.
        waitFor { views(login.window.decorView).filterIsInstance<EditText>().takeIf { it.size == 2 } }.zip(listOf("maria@guest.example", "pg-2026")).forEach { (e, v) -> e.setText(v) }
        login.findViewById<Button>(R.id.positive_btn).performClick()
        // After a successful login the positive button is relabelled, and that button opens the
        // stays.
        waitFor { login.findViewById<Button>(R.id.positive_btn).takeIf { it.text == "Open stays" } }.performClick()
        val stays = openNext<StaysActivity>()
        // Waits until the repository holds reservation P5001.
        waitFor { stays.reservationsRepository.get("P5001") }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class K5BGuestTest : HomeJobTest() {
    @Test
    fun k5APortoGuestChecksInOnlineThenConfirmsTheStayWithBGuest() {
        // Switches to app 18407 before the sync.
        BaseApp.clearAndSetNewPin(18407)
        SplashSync.sync().blockingGet()
        tapShortcut("Online check-in")
        val login = openNext<CheckinPestanaDialogActivity>()
        waitFor { views(login.window.decorView).filterIsInstance<EditText>().takeIf { it.size == 2 } }.zip(listOf("maria@guest.example", "pg-2026")).forEach { (e, v) -> e.setText(v) }
        login.findViewById<Button>(R.id.positive_btn).performClick()
        // Waits for the reservations list adapter, then takes its items.
        val rows = waitFor { login.findViewById<RecyclerView>(R.id.reservationsRecyclerView)?.adapter as? ReservationsPestanaAdapter }.items
        val form = login.supportFragmentManager.fragments.single() as CheckinPestanaDialogFragment
        form.select(rows.single { it.confirmationNumber == "P5001" })
        // Waits until the view model reaches the pre-check-in form state for the selected
        // reservation.
        val r = waitFor { form.viewModel.uiState.value as? CheckinNoniusViewState.PestanaPreCheckinForm }.reservation
        runBlocking { form.viewModel.checkinPestana(r, PesCheckinFieldsData("P5001", "Costa", r)) } // the form sent with Pestana's guest data
        guest { it.reservationNumber == "P5001" && it.reservationName == "Costa" }

        // The confirmed stay, as stored: the check-in's validation with Nonius stores it again under Pestana's internal id.
        val confirmed = StandAloneContext.getKoin().koinContext.get<UserRepositoryInterface>().userObservable.filter { it.pmsReservationNumber == "P5001" }.test()
        tapShortcut("Check-in")
        val confirm = openNext<ConfirmCheckinBguestActivity>()
        val stay = waitFor { confirmed.values().firstOrNull() }
        // The stored room and the confirmed stay's dates, compared as local dates.
        assertEquals(listOf("512", "2026-12-18", "2026-12-22"), listOf(stay.room, stay.checkInDate!!.toLocalDate().toString(), stay.checkOutDate!!.toLocalDate().toString()))
        waitFor { confirm.isFinishing }
        // After confirming, the guest carries the internal reservation number and keeps room 512.
        guest { it.pmsReservationNumber == "INT-5001" && it.room == "512" } // still checked in
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class T2MemberListTest : HomeJobTest() {
    @Test
    fun t2AGroupsFirstStartOpensTheMemberListThenTheChosenMembersHome() {
        // With no app chosen, the splash opens the member list.
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
        val list = openNext<ChooseGroupMemberActivity>()
        // The grid is the first child of the content frame.
        val grid = list.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as GridView
        val members = waitFor { grid.adapter.takeIf { it.count == 3 } }
        val items = ArrayList((0 until 3).map { members.getItem(it) as EntitiesListAdapter.EntityItem })
        // Passing the list that already backs the adapter must keep its 3 entries rather than
        // empty them.
        assertEquals(3, EntitiesListAdapter(list, null, items).apply { setEntities(items) }.count) // the list it was built with, again
        // Builds the row view for the named member and clicks it.
        members.getView((0 until 3).first { (members.getItem(it) as EntitiesListAdapter.EntityItem).name == "Harborline Porto" }, null, grid).performClick()
        // The intent that the member list started is delivered to the running splash as a new
        // intent.
        splash.newIntent(nextStarted())
        openNext<HomeActivity>()
        // The loaded entity must be the member that was clicked.
        assertEquals("Harborline Porto", (EntityConfig.status.blockingFirst() as EntityConfig.Status.Loaded).entity.name)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class W1WeatherTest : HomeJobTest() {
    @Test
    fun w1TheWeatherRowShowsTheHotelsWeatherAndClockThenServesAReopenFromTheCache() {
        // The device zone differs from the hotel's, so the clock check below passes only if the
        // hotel's zone is used.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        settings.addProperty("additionalConfigs", "")
        SplashSync.sync().blockingGet()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val rows = home.findViewById<RecyclerView>(R.id.home_list)
        // Lays the home list out at 999 by 9999 so the weather row exists, then clicks the row
        // with the translated weather label. It then opens the weather screen and waits for its
        // content frame to be shown.
        fun weather() = views(rows.apply { measure(999, 9999); layout(0, 0, 999, 9999) }).first { (it as? TextView)?.text == t(AppTranslationKeys.WEATHER) }.performClick().let {
            openNext<WeatherActivity>().also { w -> waitFor<View> { w.findViewById<View>(R.id.frame_layout_content).takeIf { it.isShown } } }
        }
        fun WeatherActivity.temp(id: Int) = findViewById<WeatherCell>(id).temperatureView.text.toString()
        val screen = weather()
        // 21.4 × 9 / 5 + 32 = 70.52, which is shown rounded as 71.
        assertEquals("71º", screen.temp(R.id.today)) // Lisbon's 21.4 °C, in the en-US device's imperial units
        assertEquals("9 | 62%", screen.findViewById<TodayWeatherCell>(R.id.today).detailsView.text.toString())
        assertEquals("63º / 77º", screen.temp(R.id.forecast1))
        val lisbon = DateFormat.getTimeInstance(DateFormat.SHORT).apply { timeZone = TimeZone.getTimeZone("Europe/Lisbon") }
        // The clock is compared in upper case against a short time formatted in the Lisbon zone.
        waitFor { screen.findViewById<TodayWeatherCell>(R.id.today).currentTimeWeather!!.text.takeIf { it == lisbon.format(Date()).uppercase() } }

        // 30.0 °C would read 86º, so seeing 71º again shows that the reopened screen used the
        // cache.
        LocalServer.data.getAsJsonArray("weather")[0].asJsonObject["current"].asJsonObject.addProperty("temp", 30.0)
        assertEquals("71º", weather().temp(R.id.today))
    }
}
