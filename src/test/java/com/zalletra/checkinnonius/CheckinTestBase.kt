package com.zalletra.checkinnonius

import android.os.Looper
import android.preference.PreferenceManager
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.api.AppConfigurationDTO
import com.zalletra.app.AppObservables
import com.zalletra.app.BuildSettings
import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.RouteCoreSetupHelper
import com.zalletra.app.Server
import com.zalletra.app.SplashSync
import com.zalletra.app.appModule
import com.zalletra.checkinpestana.checkinPestanaKoinModule
import com.zalletra.common.commonKoinModule
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.initGuestAssistantModule
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.localserver.LocalServer
import io.objectbox.BoxStore
import org.junit.After
import org.junit.Before
import org.koin.standalone.StandAloneContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The app's check-in modules against the local server, with the hotel's content synced. */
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

    fun settings(additional: String?) = EntitySettingsStatus.EntitySettings(
        AppConfigurationDTO(18406, "Sections", null, additional, null, null, null, false, null, null, null, null, null))

    fun userWhen(test: (User) -> Boolean): User =
        get<UserRepositoryInterface>().userObservable.filter(test).timeout(20, TimeUnit.SECONDS).blockingFirst()

    /** Runs the main looper until [done] holds. */
    fun <T> waitFor(done: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(50)
        }
        error("timed out")
    }
}
