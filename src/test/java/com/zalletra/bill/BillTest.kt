package com.zalletra.bill

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.app.AppObservables
import com.zalletra.app.BuildSettings
import com.zalletra.app.EntityConfig
import com.zalletra.app.RouteCoreSetupHelper
import com.zalletra.app.Server
import com.zalletra.app.SplashSync
import com.zalletra.app.appModule
import com.zalletra.common.commonKoinModule
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.localserver.LocalServer
import io.objectbox.BoxStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** G1: the bill of the checked-in guest, fetched from the app server with the guest's token. */
@RunWith(RobolectricTestRunner::class)
class BillTest {
    private inline fun <reified T : Any> get(): T = StandAloneContext.getKoin().koinContext.get()

    @After
    fun stop() {
        get<BoxStore>().close()
        BoxStore.deleteAllFiles(CFApp.storedContext, null)
        LocalServer.stop()
    }

    @Test
    fun g1TheBillListsTheGuestsItemsAndTotal() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        LocalServer.start()
        AppObservables.build = BuildSettings(false, false, Server.Prod, true)
        EntityConfig.setNewAppId(BuildConfig.APPID)
        StandAloneContext.startKoin(listOf(commonKoinModule, appModule, guestAssistantKoinModule))
        RouteCoreSetupHelper.setup()
        SplashSync.sync().blockingGet()
        val guest = LocalServer.data.getAsJsonArray("endUsers")[0].asJsonObject
        get<UserRepositoryInterface>().register(User(serverId = guest["id"].asLong, userId = guest["userId"].asLong,
                code = guest["code"].asString, accessToken = guest["accessToken"].asString, appId = 18406, entityId = 5120,
                room = "214", accountId = "4711", numberOfGuests = 2, modifiedLocally = false)).blockingAwait()

        val activity = Robolectric.buildActivity(BillActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.bill_list)
        val end = System.currentTimeMillis() + 20_000
        while (list.visibility != View.VISIBLE || list.childCount < 6) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(activity.mainLooper).idleFor(100, TimeUnit.MILLISECONDS)
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        }
        fun text(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id).text.toString()
        assertEquals("2 guests", text(0, R.id.tv_guests))
        assertEquals("Restaurant Maré – dinner", text(2, R.id.tv_description))
        assertEquals("€64.50", text(2, R.id.tv_amount))
        assertEquals("€509.50", text(5, R.id.tv_total_amount))
    }
}
