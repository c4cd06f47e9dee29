/*
 * Shared setup for the check-in tests. Before each test it places the device at a location and
 * starts the app with the common, app, guest assistant, both check-in and stays Koin modules;
 * after each test it stops the local server. Subclasses get a typed Koin lookup, a settings
 * builder, a blocking wait for a matching stored guest, an activity opener, and a main-looper
 * polling loop used for forms and async state.
 */
package com.zalletra.checkinnonius

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.zalletra.api.AppConfigurationDTO
import com.zalletra.app.AppObservables
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.appModule
import com.zalletra.checkinpestana.checkinPestanaKoinModule
import com.zalletra.common.commonKoinModule
import com.zalletra.deviceAt
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.localserver.LocalServer
import com.zalletra.startApp
import com.zalletra.stays.Bd.staysModule
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

abstract class CheckinTestBase {
    @Before
    fun start() {
        AppObservables.system = deviceAt(Location("")) // a check-in makes a new guest at the device's location
        startApp(listOf(commonKoinModule, appModule, guestAssistantKoinModule, checkinNoniusKoinModule, checkinPestanaKoinModule, staysModule))
    }

    @After
    fun stop() {
        LocalServer.stop()
    }

    /**
     * reified lets the call site's type argument reach Koin's lookup without a class parameter.
     */
    inline fun <reified T : Any> get(): T = StandAloneContext.getKoin().koinContext.get()

    /**
     * Only the id 18406 and the additional settings text are set; every other AppConfigurationDTO
     * field is null.
     */
    fun settings(additional: String) = EntitySettingsStatus.EntitySettings(
        AppConfigurationDTO(18406, null, null, additional, null, null, null, null, null, null, null, null, null))

    fun userWhen(test: (User) -> Boolean): User =
        get<UserRepositoryInterface>().userObservable.filter(test).timeout(20, TimeUnit.SECONDS).blockingFirst()

    inline fun <reified A : Activity> open(extras: Intent.() -> Unit = {}): A =
        Robolectric.buildActivity(A::class.java, Intent(RuntimeEnvironment.getApplication(), A::class.java).apply(extras)).setup().get()

    /**
     * Collects EditText views depth-first in child order, so fields come back in layout order.
     */
    private fun View.edits(): List<EditText> = if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).edits() } }.orEmpty()

    /**
     * Keeps polling until exactly two fields are found under custom_content.
     */
    fun form(a: Activity) = waitFor { a.findViewById<View>(R.id.custom_content).edits().takeIf { it.size == 2 } }

    /**
     * Up to 400 passes 50 ms apart, about 20 seconds in all; a null result means keep waiting.
     */
    fun <T> waitFor(done: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        error("timed out")
    }
}
