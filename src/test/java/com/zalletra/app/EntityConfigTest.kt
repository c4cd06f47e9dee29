package com.zalletra.app

import android.preference.PreferenceManager
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.localserver.LocalServer
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/** The entity's status (S1, S2, S7) follows the app id and the settings the app server serves. */
@RunWith(RobolectricTestRunner::class)
class EntityConfigTest {
    @Before
    fun start() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        LocalServer.start()
        AppObservables.build = BuildSettings(false, false, Server.Prod, true)
        StandAloneContext.startKoin(listOf(appModule))
        RouteCoreSetupHelper.setup()
    }

    @After
    fun stop() {
        LocalServer.stop()
        EntityRepository.clear()
        ConfigurationManager.clear()
        RouteCore.getCore().trimCache()
        Localization.reload()
    }

    private fun current() = EntityConfig.status.blockingFirst()

    @Test
    fun statusFollowsAppIdAndServedSettings() {
        EntityConfig.removeConfig()
        assertTrue(current() is EntityConfig.Status.NotConfigured)
        assertTrue(EntityConfig.load().blockingGet() is EntityConfig.Status.NotConfigured)

        EntityConfig.setNewAppId(BuildConfig.APPID)
        assertEquals("NotLoaded(18406)", current().toString())
        RouteCoreSetupHelper.setup()
        val loaded = SplashSync.sync().blockingGet() as EntityConfig.Status.Loaded
        assertEquals(18406L, loaded.settings.appId)
        assertEquals("Harborline Lisbon", loaded.entity.name)
        assertTrue(current() is EntityConfig.Status.Loaded)
        assertTrue(SplashSync.canSkipSync())

        LocalServer.data.getAsJsonObject("apps").getAsJsonObject("18406").getAsJsonObject("settings").addProperty("additionalConfigs", "PESID:77")
        assertEquals("77", (EntityConfig.load().blockingGet() as EntityConfig.Status.Loaded).settings.pestanaId)

        LocalServer.stop()
        assertTrue(EntityConfig.load().blockingGet() is EntityConfig.Status.Failed)
        assertTrue(current() is EntityConfig.Status.Failed)
    }

    @Test
    fun anAppIdTheServerDoesNotKnowFails() {
        EntityConfig.setNewAppId(4242)
        assertEquals(4242L, EntityConfig.appId)
        assertTrue(EntityConfig.load().blockingGet() is EntityConfig.Status.Failed)
    }
}
