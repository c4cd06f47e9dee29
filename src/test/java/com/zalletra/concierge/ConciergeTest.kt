package com.zalletra.concierge

import android.content.Context
import android.content.Intent
import android.location.Location
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BuildSettings
import com.zalletra.app.DeviceObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.NetworkObservable
import com.zalletra.app.RouteCoreSetupHelper
import com.zalletra.app.Server
import com.zalletra.app.SplashSync
import com.zalletra.app.UserStatus
import com.zalletra.app.appModule
import com.zalletra.common.commonKoinModule
import com.zalletra.concierge.views.ProfileActivity2
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.initGuestAssistantModule
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.localserver.LocalServer
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import io.objectbox.BoxStore
import io.reactivex.Observable
import io.reactivex.Single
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization
import java.util.concurrent.TimeUnit

/** G8 (legacy concierge migration) and T3 (the profile screen) through the guest-assistant module and the local server. */
@RunWith(RobolectricTestRunner::class)
class ConciergeTest {
    private val here = Location("test").apply { latitude = 38.7077; longitude = -9.1365 }

    @Before
    fun start() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        LocalServer.start()
        AppObservables.build = BuildSettings(false, false, Server.Prod, true)
        AppObservables.system = object : DeviceObservables {
            override val appInForeground = Observable.just(true)
            override val internetConnected = NetworkObservable.getInternetConnectionObservable()
            override val serverReachable = NetworkObservable.getServerReachable()
            override val serverReachableOrException = NetworkObservable.getServerReachableOrException()
            override val lastLocation = here
            override val location = Single.just(here)
            override val locations = Observable.just(here)
        }
        EntityConfig.setNewAppId(BuildConfig.APPID)
        StandAloneContext.startKoin(listOf(commonKoinModule, appModule, guestAssistantKoinModule))
        initGuestAssistantModule()
        RouteCoreSetupHelper.setup()
        SplashSync.sync().blockingGet()
    }

    @After
    fun stop() {
        LocalServer.stop()
        EntityRepository.clear()
        ConfigurationManager.clear()
        RouteCore.getCore().trimCache()
        Localization.reload()
    }

    private fun users(): UserRepositoryInterface = StandAloneContext.getKoin().koinContext.get()

    private fun userWhen(test: (User) -> Boolean): User = users().userObservable.filter(test).timeout(20, TimeUnit.SECONDS).blockingFirst()

    private fun onServer(user: User) = LocalServer.data.getAsJsonArray("endUsers").map { it.asJsonObject }.single { it["id"].asLong == user.serverId }

    @Test
    fun g8TheOldConciergeUserIsRegisteredOnUpgradeOnly() {
        val old = CFApp.storedContext.getSharedPreferences(OldConcierge.PREFS, Context.MODE_PRIVATE)
        old.edit().putString("concierge_user_name", "Rui").putString("concierge_email", "rui@mail.example")
                .putString("concierge_room_number", "305").putString("concierge_user_code", "old-77").commit()
        maybeUpgradeConcierge(960)
        assertEquals("Rui", OldConcierge().conciergeUserName)

        maybeUpgradeConcierge(859)
        val user = userWhen { it.status == UserStatus.Registered }
        assertEquals("old-77", onServer(user)["code"].asString)
        assertEquals("rui@mail.example", onServer(user)["email"].asString)
        assertEquals(5120L, user.entityId)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(OldConcierge().conciergeUserName)
    }

    @Test
    fun t3TheProfileIsSavedOnTheGuestAndTheServer() {
        users().register(createUser("Rui", "rui@mail.example", "+351911111111", countryCode = "PT", room = "305")).blockingAwait()
        val registered = userWhen { it.status == UserStatus.Registered }
        val activity = Robolectric.buildActivity(ProfileActivity2::class.java, Intent(CFApp.storedContext, ProfileActivity2::class.java)).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("rui@mail.example", activity.findViewById<EditText>(R.id.profile_email).text.toString())
        activity.findViewById<EditText>(R.id.profile_email).setText("rui@new.example")
        activity.findViewById<EditText>(R.id.profile_room).setText("411")
        activity.findViewById<Button>(R.id.profile_save).performClick()

        val saved = userWhen { it.status == UserStatus.Registered && it.email == "rui@new.example" }
        assertEquals("411", saved.room)
        assertEquals("rui@new.example", onServer(registered)["email"].asString)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
