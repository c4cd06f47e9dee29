/*
 * Exercises the request form, the Uniworld excursion booking and the weather screen against the
 * in-process local server, with the device reported online and in the foreground. start replaces
 * the device observables before starting the app and runs a full sync, so each test begins with
 * server content loaded; stop shuts the server down. Tests change the server's JSON in place, such
 * as config and weather temperatures. They then read results back from the same JSON arrays, so
 * assertions see what the app posted. waitFor bridges the asynchronous work by pumping the main
 * looper until a condition holds.
 */
package com.zalletra.requests

import android.location.Location
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.UnitUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.DeviceObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.SplashSync
import com.zalletra.app.appModule
import com.zalletra.common.commonKoinModule
import com.zalletra.forms.FormFieldInterface
import com.zalletra.forms.SelectField
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.requests.date
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.localserver.LocalServer
import com.zalletra.requests.newRequests.UniworldChecker
import com.zalletra.startApp
import com.zalletra.weather.WeatherActivity
import com.zalletra.weather.views.TodayWeatherCell
import com.zalletra.weather.views.WeatherCell
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter.BASIC_ISO_DATE
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** W2 (weather; W1 in home/HomeJobsTest), R2 (request form), R4 (Uniworld dates and checker) with the local server. */
@RunWith(RobolectricTestRunner::class)
class RequestsAndWeatherTest {
    /**
     * Resolves a dependency from the Koin context started in start; calling it before startApp
     * would find no context to resolve from.
     */
    private inline fun <reified T : Any> get(): T = StandAloneContext.getKoin().koinContext.get()

    @Before
    fun start() {
        // Every connectivity and foreground stream emits true once, and the location is a bare
        // Location, so nothing in these tests depends on real network or hardware state.
        val (on, here) = Observable.just(true) to Location("")
        AppObservables.system = object : DeviceObservables {
            override val appInForeground = on; override val internetConnected = on; override val serverReachable = on
            override val serverReachableOrException = Completable.complete()
            override val lastLocation = here; override val location = Single.just(here); override val locations = Observable.just(here)
        }
        // sync = false leaves the first sync to the explicit SplashSync call below, which runs
        // after the unit system is set to metric, the system the weather temperatures are read in.
        startApp(listOf(commonKoinModule, appModule, guestAssistantKoinModule, requestsKoinModule), sync = false)
        UnitUtils.setSystem(UnitUtils.System.METRIC)
        SplashSync.sync().blockingGet()
    }

    @After
    fun stop() {
        LocalServer.stop()
    }

    /**
     * Rewrites additionalConfigs of app 18406 in the server's in-memory data; it takes effect only
     * after the app reloads its configuration, as w2 does with EntityConfig.load.
     */
    private fun config(c: String) = LocalServer.data["apps"].asJsonObject["18406"].asJsonObject["settings"].asJsonObject.addProperty("additionalConfigs", c)

    private fun waitFor(test: () -> Boolean) {
        // Polls for up to 20 seconds, running pending main-looper tasks and sleeping 20 ms between
        // checks; on timeout it returns quietly and the assertion that follows reports the
        // failure.
        val end = System.currentTimeMillis() + 20_000
        while (!test() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    /**
     * Hosts a form fragment alone in a plain AppCompatActivity; commitNow attaches it
     * synchronously, and once the submit button is enabled the form is ready. Returns the activity
     * paired with the fragment.
     */
    private fun open(b: RequestsFormFragment.Builder.() -> Unit) = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().let {
        val form = RequestsFormFragment.Builder().apply(b).newFragment() as RequestsFormFragment
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, form).commitNow()
        waitFor { form.submit.isEnabled }
        it to form
    }

    /**
     * Finds the field view whose form field carries tag; first throws if the form has no such
     * field.
     */
    private fun RequestsFormFragment.field(tag: String) = formUI.viewsAndFields.first { it.formField.tag == tag }.fieldView as FormFieldInterface<*>

    @Test
    fun r2FormValidatesRegistersAndSends() {
        val (activity, form) = open { requestTypeId = 3 }
        val requests = LocalServer.data.getAsJsonArray("requests")
        val before = requests.size()
        // Submitting with every field empty must add nothing to the server's requests, so
        // validation blocks the send.
        form.submit.performClick()
        assertEquals(before, requests.size())
        listOf("name" to "Rui", "phone_number" to "+35191", "email" to "r@m.pt", "room_number" to "305", "date" to "2027-01-04")
                .forEach { (tag, v) -> form.field("Label_wdaa_form_$tag").setValue(v) }
        form.submit.performClick()
        // A started activity is the sign that the send succeeded; only then is the last server
        // request read.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = requests.last().asJsonObject
        assertEquals("305", sent["data"].asJsonObject["Label_wdaa_form_room_number"].asString)
        val guest = LocalServer.data.getAsJsonArray("endUsers").last().asJsonObject
        // Both pairs are compared at once: the request's endUserId must be the id of the last
        // guest the server registered, and that guest's e-mail must be the one typed.
        assertEquals(guest["id"] to "r@m.pt", sent["endUserId"] to guest["email"].asString)

        val form2 = open { requestTypeId = 3 }.second // G3: a second request with a new e-mail updates the guest
        listOf("email" to "rui@new.pt", "date" to "2027-01-05").forEach { (tag, v) -> form2.field("Label_wdaa_form_$tag").setValue(v) }
        form2.submit.performClick()
        // guest is the object taken from the server's data earlier, so this wait ends only if the
        // server changes that same object in place.
        waitFor { guest["email"].asString == "rui@new.pt" }
        assertEquals("rui@new.pt", guest["email"].asString)
    }

    @Test
    fun r4TheExcursionRowBooksATourThatTheCheckerFollows() {
        get<UserRepositoryInterface>().register(createUser("João", room = "214")).blockingAwait() // a guest the hotel knows
        val screen = Robolectric.buildActivity(RequestFormActivity::class.java, tapRequest("Belém excursion")).setup().get()
        // The form fragment is added asynchronously, so the wait passes over no fragment, another
        // fragment, or a form without a view yet, and ends only on a ready RequestsFormFragment.
        waitFor { (screen.supportFragmentManager.fragments.singleOrNull() as? RequestsFormFragment)?.let { it.view != null && it.submit.isEnabled } == true }
        val form = screen.supportFragmentManager.fragments.single() as RequestsFormFragment
        val dates = (form.field(RequestFormBuilder.uniworldSelectDateCode) as SelectField).spinner.adapter
        waitFor { dates.getItem(0) is RequestFormBuilder.ExcursionForSelect }
        // Each option's text is read as yyyyMMdd, and dayOfWeek.value uses ISO numbering, Monday 1
        // to Sunday 7; for example 20270104 parses to a Monday, value 1.
        val days = (0 until dates.count).map { LocalDate.parse(dates.getItem(it).toString(), BASIC_ISO_DATE).dayOfWeek.value }
        assertTrue(days.isNotEmpty() && days.all { it == 1 || it == 4 }) // LIS-BELEM: Mondays, Thursdays

        form.field("booking_number").setValue("UW-48213")
        form.submit.performClick()
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val sent = LocalServer.data.getAsJsonArray("requests").last().asJsonObject
        // The excursion row must send request type 49, and the booking number travels in data
        // under its field tag.
        assertEquals(49 to "UW-48213", sent["typeId"].asInt to sent["data"].asJsonObject["booking_number"].asString)
        val requests = get<RequestsRepository>()
        // Freshly sent, the stored request's Uniworld part is unconfirmed; one checker pass below
        // must flip it.
        assertFalse(requests.observeRequestByServerId(sent["id"].asLong).blockingFirst().uniworld!!.confirmed)
        get<UniworldChecker>().check().blockingAwait() // the server has confirmed UW-48213
        assertTrue(requests.observeRequestByServerId(sent["id"].asLong).blockingFirst().uniworld!!.confirmed)
    }

    private fun weather(): WeatherActivity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get().also {
        // Waits until the content frame is visible, the cue these tests take for loaded weather.
        waitFor { it.findViewById<View>(R.id.frame_layout_content).visibility == View.VISIBLE }
    }

    private fun WeatherActivity.temp(id: Int) = findViewById<WeatherCell>(id).temperatureView.text.toString()

    @Test
    fun w2TabPerCityAndAReopenFromTheCache() {
        config("weather_cities=Lisbon,Porto")
        EntityConfig.load().blockingGet()
        weather()
        LocalServer.data.getAsJsonArray("weather")[0].asJsonObject["current"].asJsonObject.addProperty("temp", 30.0) // Lisbon's, changed on the server
        val screen = weather() // reopened within the hour: the first answer, from the kept loader's cache
        assertEquals("21º", screen.temp(R.id.today))
        val city = screen.findViewById<TodayWeatherCell>(R.id.today).currentLocalWeather!!
        assertEquals("Lisbon", city.text.toString())
        // Raw ints act as MeasureSpecs here: with the mode bits zero, 999 and 99 mean UNSPECIFIED
        // with those sizes. The layout creates the tab child views, so getChildAt(1) finds the
        // second city.
        val tabs = screen.findViewById<RecyclerView>(R.id.list).apply { measure(999, 99); layout(0, 0, 999, 99) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) // the first tab's delayed corner shaping
        tabs.getChildAt(1).performClick()
        waitFor { city.text.toString() == "Porto" }
        assertEquals("18º", screen.temp(R.id.today))
        tabs.apply { measure(999, 99); layout(0, 0, 999, 99) }
        // After the relayout, only the tab at position 1, the one just selected, has a background,
        // and the first tab has lost its background.
        assertEquals(listOf(false, true), (0..1).map { tabs.findViewHolderForAdapterPosition(it)!!.itemView.background != null }) // the highlight follows
    }
}
