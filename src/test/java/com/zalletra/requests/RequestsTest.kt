package com.zalletra.requests

import android.location.Location
import android.os.Looper
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.app.*
import com.zalletra.common.commonKoinModule
import com.zalletra.forms.*
import com.zalletra.guestassistant.*
import com.zalletra.guestassistant.requests.*
import com.zalletra.localserver.LocalServer
import com.zalletra.requests.newRequests.UniworldChecker
import io.objectbox.BoxStore
import io.reactivex.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDateTime

/** R2 (the native request form) and R4 (Uniworld excursion dates, the booking checker) against the local server. */
@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    private inline fun <reified T : Any> get(): T = StandAloneContext.getKoin().koinContext.get()

    @Before
    fun start() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        LocalServer.start()
        LocalServer.data.getAsJsonObject("apps").getAsJsonObject("18406").getAsJsonObject("settings")
                .addProperty("additionalConfigs", "uniworld_url=https://uniworld.example/api")
        AppObservables.build = BuildSettings(false, false, Server.Prod, true)
        val here = Location("test")
        AppObservables.system = object : DeviceObservables {
            override val appInForeground = Observable.just(true)
            override val internetConnected = appInForeground
            override val serverReachable = appInForeground
            override val serverReachableOrException = Completable.complete()
            override val lastLocation = here
            override val location = Single.just(here)
            override val locations = Observable.just(here)
        }
        EntityConfig.setNewAppId(BuildConfig.APPID)
        StandAloneContext.startKoin(listOf(commonKoinModule, appModule, guestAssistantKoinModule, requestsKoinModule))
        initGuestAssistantModule()
        RouteCoreSetupHelper.setup()
        SplashSync.sync().blockingGet()
    }

    @After
    fun stop() {
        get<BoxStore>().close()
        BoxStore.deleteAllFiles(CFApp.storedContext, null)
        LocalServer.stop()
    }

    private fun waitFor(test: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!test() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun open(builder: RequestsFormFragment.Builder) = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().let {
        val form = builder.newFragment() as RequestsFormFragment
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, form).commitNow()
        waitFor { form.submit.isEnabled }
        it to form
    }

    private fun RequestsFormFragment.field(tag: String) = formUI.viewsAndFields.first { it.formField.tag == tag }.fieldView as FormFieldInterface<*>

    @Test
    fun r2FormIsValidatedThenRegistersTheGuestAndSendsTheRequest() {
        val (activity, form) = open(RequestsFormFragment.Builder().apply { requestTypeId = 3 })
        val requests = LocalServer.data.getAsJsonArray("requests")
        val before = requests.size()
        form.submit.performClick()
        assertEquals(before, requests.size())
        listOf("name" to "Rui", "phone_number" to "+351911111111", "email" to "rui@mail.example", "room_number" to "305", "date" to "2027-01-04")
                .forEach { (tag, v) -> form.field("Label_wdaa_form_$tag").setValue(v) }
        form.submit.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val sent = requests.last().asJsonObject
        assertEquals("Transfer", sent["typeName"].asString)
        assertEquals("305", sent["data"].asJsonObject["Label_wdaa_form_room_number"].asString)
        val guest = LocalServer.data.getAsJsonArray("endUsers").last().asJsonObject
        assertEquals(guest["id"], sent["endUserId"])
        assertEquals("rui@mail.example", guest["email"].asString)
    }

    @Test
    fun r4ExcursionDatesAndBookingChecker() {
        val form = open(RequestsFormFragment.Builder().apply { requestURL = "zalletra://request/UNIWORLD_EXCURSION?excursion=LIS-BELEM" }).second
        val dates = (form.field(RequestFormBuilder.uniworldSelectDateCode) as SelectField).spinner.adapter
        waitFor { dates.getItem(0) is RequestFormBuilder.ExcursionForSelect }
        val days = (0 until dates.count).map { java.time.LocalDate.parse(dates.getItem(it).toString(), java.time.format.DateTimeFormatter.BASIC_ISO_DATE) }
        assertTrue(days.isNotEmpty() && days.all { it.dayOfWeek.value in setOf(1, 4) }) // LIS-BELEM: Mondays, Thursdays

        val box = get<BoxStore>().boxFor(Request::class.java)
        val id = box.put(Request(newData = "{\"booking_number\":\"UW-48213\"}", uniworld = UniworldStatus(false, LocalDateTime.now())))
        get<UniworldChecker>().check().blockingAwait()
        assertTrue(box.get(id).uniworld!!.confirmed)
    }
}
