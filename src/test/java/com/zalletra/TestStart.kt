package com.zalletra

import android.location.Location
import android.preference.PreferenceManager
import com.renleren.common.CFApp
import com.zalletra.app.AppObservables
import com.zalletra.app.BuildSettings
import com.zalletra.app.DeviceObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.NetworkObservable
import com.zalletra.app.RouteCoreSetupHelper
import com.zalletra.app.Server
import com.zalletra.app.SplashSync
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.initGuestAssistantModule
import com.zalletra.localserver.LocalServer
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import io.reactivex.Observable
import io.reactivex.Single
import org.koin.dsl.module.Module
import org.koin.standalone.StandAloneContext
import org.robolectric.RuntimeEnvironment
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/**
 * The start that tests on a plain Application make in place of BaseApp's: context and preferences, the
 * local server, build settings, the hotel's app id, the given Koin modules (the guest assistant's routes
 * and user sync with its module), RouteCore, then the hotel's sync.
 */
fun startApp(modules: List<Module>, sync: Boolean = true) {
    CFApp.storedContext = RuntimeEnvironment.getApplication()
    CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
    LocalServer.start()
    AppObservables.build = BuildSettings(false, false, Server.Prod, true)
    EntityConfig.setNewAppId(BuildConfig.APPID)
    StandAloneContext.startKoin(modules)
    if (guestAssistantKoinModule in modules) initGuestAssistantModule()
    RouteCoreSetupHelper.setup()
    if (sync) SplashSync.sync().blockingGet()
}

/** A device in the foreground at [here], online as the local server answers. */
fun deviceAt(here: Location) = object : DeviceObservables {
    override val appInForeground = Observable.just(true)
    override val internetConnected = NetworkObservable.getInternetConnectionObservable()
    override val serverReachable = NetworkObservable.getServerReachable()
    override val serverReachableOrException = NetworkObservable.getServerReachableOrException()
    override val lastLocation = here
    override val location = Single.just(here)
    override val locations = Observable.just(here)
}

/** Stops the local server and forgets the synced hotel. */
fun stopApp() {
    LocalServer.stop()
    EntityRepository.clear()
    ConfigurationManager.clear()
    RouteCore.getCore().trimCache()
    Localization.reload()
}
