/*
 * Runs the core content sync against the local server and checks what lands in the stores. start
 * sets up the context, preferences, server URL and app id before any sync. stop clears the entity,
 * configuration, route cache and strings so that no test sees another's content. The test syncs,
 * changes the server's entity name and syncs again. It then stops the server and syncs once more
 * to show that a failed sync keeps the stored content.
 */
package pt.beware.RouteCore

import android.preference.PreferenceManager
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.app.Server
import com.zalletra.localserver.LocalServer
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewType
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.beware.RouteCore.Sync.MySightApi
import pt.beware.common.Localization

/** S1 (core): the content sync against the local server. */
@RunWith(RobolectricTestRunner::class)
class ContentSyncTest {

    @Before
    fun start() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        LocalServer.start()
        MySightApi.Get().setUrl(Server.Prod.app)
        MySightApi.Get().setAppId(BuildConfig.APPID)
    }

    @After
    fun stop() {
        LocalServer.stop()
        EntityRepository.clear()
        ConfigurationManager.clear()
        RouteCore.getCore().trimCache()
        Localization.reload()
    }

    private fun stored(): String {
        // Clearing first keeps the read below from resting on an entity held from an earlier call.
        EntityRepository.clear()
        return EntityRepository.getEntity()!!.name
    }

    @Test
    fun syncFillsTheStoreBringsChangesAndKeepsContentWhenItFails() {
        RouteCore.getCore().sync().blockingAwait()

        assertEquals("Harborline Lisbon", stored())
        assertEquals(listOf("en", "pt"), ConfigurationManager.getConfiguration()!!.langs)
        assertEquals(2, ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.CONTACTS, ScreenType.ENTITY)!!.contents.size)
        assertEquals("Yes", Localization.getString("Label_wdaa_yes"))
        // Index 1 of the routes is the one whose points are named below, listed in route order.
        val downtown = RouteCore.getCore().getRoutes()[1]
        assertEquals(listOf("Time Out Market", "Rua Augusta", "Miradouro de Santa Luzia"), RouteCore.getCore().getRoutePoints(downtown).map { it.name })

        LocalServer.data.getAsJsonObject("apps").getAsJsonObject("18406").getAsJsonObject("entity").addProperty("name", "Harborline Riverside")
        RouteCore.getCore().sync().blockingAwait()
        assertEquals("Harborline Riverside", stored())

        LocalServer.stop()
        // Completable.blockingGet returns the error, or null on completion, so a non-null result
        // means this sync failed.
        assertNotNull(RouteCore.getCore().sync().blockingGet())
        assertEquals("Harborline Riverside", stored())
        // The five points, the entity name and the strings from the last successful sync are all
        // still present after the failure.
        assertEquals(5, RouteCore.getCore().getPoints().size)
        assertEquals("Yes", Localization.getString("Label_wdaa_yes"))
    }
}
