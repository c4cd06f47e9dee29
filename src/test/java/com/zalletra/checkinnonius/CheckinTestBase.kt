package com.zalletra.checkinnonius

import android.os.Looper
import android.preference.PreferenceManager
import android.view.*
import android.widget.EditText
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.api.AppConfigurationDTO
import com.zalletra.app.*
import com.zalletra.checkinpestana.checkinPestanaKoinModule
import com.zalletra.common.commonKoinModule
import com.zalletra.guestassistant.*
import com.zalletra.guestassistant.user.*
import com.zalletra.localserver.LocalServer
import io.objectbox.BoxStore
import org.junit.*
import org.koin.standalone.StandAloneContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The app's modules with the check-in ones, against the local server. */
abstract class CheckinTestBase {
    @Before
    fun start() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        LocalServer.start()
        AppObservables.build = BuildSettings(false, false, Server.Prod, true)
        EntityConfig.setNewAppId(BuildConfig.APPID)
        StandAloneContext.startKoin(listOf(commonKoinModule, appModule, guestAssistantKoinModule, checkinNoniusKoinModule, checkinPestanaKoinModule))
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

    inline fun <reified T : Any> get(): T = StandAloneContext.getKoin().koinContext.get()

    fun settings(additional: String) = EntitySettingsStatus.EntitySettings(
        AppConfigurationDTO(18406, null, null, additional, null, null, null, null, null, null, null, null, null))

    fun userWhen(test: (User) -> Boolean): User =
        get<UserRepositoryInterface>().userObservable.filter(test).timeout(20, TimeUnit.SECONDS).blockingFirst()

    fun View.edits(): List<EditText> = if (this is EditText) listOf(this) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).edits() } }.orEmpty()

    /** Runs the main looper until [done] gives a value. */
    fun <T> waitFor(done: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        error("timed out")
    }
}
