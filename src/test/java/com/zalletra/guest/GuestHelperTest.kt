/*
 * Checks module shortcuts and a chat post through BaseApp against the local server. ModulesTest
 * starts the server once for each class and edits app 18406's settings before any sync, so each
 * test's sync loads a hotel with a TV. tvShortcut and shown then wait on a shortcut stream until
 * it offers a present item. The chat test starts and stops the server itself.
 */
package com.zalletra.guest

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.renleren.common.extensions.Optional
import com.zalletra.app.BaseApp
import com.zalletra.app.BuildSettings
import com.zalletra.app.AppObservables
import com.zalletra.app.Server
import com.zalletra.app.SplashSync
import com.zalletra.bill.BillIntegration
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.common.ShortcutItem
import com.zalletra.localserver.LocalServer
import com.zalletra.plugins.TvRemoteIntegration
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** G6 and V1 through BaseApp: a hotel with a bill and a TV system, synced from the local server. */
abstract class ModulesTest {
    companion object {
        @BeforeClass @JvmStatic fun server() {
            LocalServer.start()
            // These are edited in the server's data before any test syncs, so the sync picks up
            // the values.
            LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["settings"].asJsonObject.apply {
                addProperty("hasTv", true)
                addProperty("backendNonius", "${LocalServer.baseUrl}nonius/")
            }
        }
    }

    /**
     * An empty Optional means no shortcut yet; this waits up to 20 seconds for the first present
     * one.
     */
    protected fun Observable<Optional<ShortcutItem>>.shown(): ShortcutItem =
            filter { it.value != null }.timeout(20, TimeUnit.SECONDS).blockingFirst().value!!

    protected fun tvShortcut(): ShortcutItem {
        // Blocks until the splash sync finishes, so the TV integration has its settings.
        SplashSync.sync().blockingGet()
        return StandAloneContext.getKoin().koinContext.get<TvRemoteIntegration>().shortcutObservable.shown()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class G6ModulesTest : ModulesTest() {
    @Test
    fun theLoadedSettingsTurnOnTheBillShortcut() {
        SplashSync.sync().blockingGet()
        assertNotNull(BillIntegration.getShortcutObservable().shown())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class V1TvRemoteTest : ModulesTest() {
    @Test
    fun theTvShortcutAsksAGuestWithoutCheckInToCheckIn() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        tvShortcut().onClick(View(activity))
        var next = shadowOf(activity).nextStartedActivity
        // Polls up to 100 times with 50 ms sleeps, about five seconds, for the started activity.
        repeat(100) { if (next == null) { ShadowLooper.idleMainLooper(); Thread.sleep(50); next = shadowOf(activity).nextStartedActivity } }
        assertEquals(CheckinNoniusDialogActivity::class.java.name, next!!.component!!.className)
        assertNotNull(next.getParcelableExtra("config"))
    }
}

/** G7: a post reaches the Google Chat space. */
@RunWith(RobolectricTestRunner::class)
class G7GChatTest {
    @Test
    fun aPostReachesTheSpace() {
        LocalServer.start()
        // The build settings are set before the post, so GChat reads them.
        AppObservables.build = BuildSettings(false, false, Server.Prod, false)
        GChat().post("Room 305 needs towels").blockingAwait()
        // single also fails if more than one message reached the space.
        assertEquals("Room 305 needs towels", LocalServer.data.getAsJsonArray("googleChat").single().asJsonObject["text"].asString)
        LocalServer.stop()
    }
}
