/*
 * Opens BillActivity against the local server after registering the server's first end user as the
 * current guest. It then waits for the bill list to be shown and laid out, and reads rows by
 * position. One test checks a full bill: the guest count row, one item row and the total row. The
 * other empties the first bill's items and expects two rows, the last showing a zero total.
 */
package com.zalletra.bill

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.zalletra.app.appModule
import com.zalletra.common.commonKoinModule
import com.zalletra.guestassistant.guestAssistantKoinModule
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.localserver.LocalServer
import com.zalletra.startApp
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext.getKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** G1: the bill of the checked-in guest, fetched from the app server with the guest's token. */
@RunWith(RobolectricTestRunner::class)
class BillTest {
    @After
    fun stop() {
        // There is no @Before: each test calls startApp itself, so only the server needs stopping
        // here.
        LocalServer.stop()
    }

    /** The guest the local server knows, with its room and account. */
    private fun registerGuest() {
        val guest = LocalServer.data.getAsJsonArray("endUsers")[0].asJsonObject
        // The code and access token come from the server's own data, so the bill request carries a
        // token the server knows. The room, account and two guests are fixed here, and the two
        // guests show up as the "2 guests" row.
        getKoin().koinContext.get<UserRepositoryInterface>().register(User(serverId = 1, userId = 1001, code = guest["code"].asString,
                accessToken = guest["accessToken"].asString, room = "214", accountId = "4711", numberOfGuests = 2, modifiedLocally = false)).blockingAwait()
    }

    /** The bill's list once it shows [rows] rows. */
    private fun shownList(activity: BillActivity, rows: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.bill_list)
        // The deadline is 20 seconds of wall time, while each pass advances the main looper by 100
        // ms.
        val end = System.currentTimeMillis() + 20_000
        while (list.visibility != View.VISIBLE || list.childCount < rows) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(activity.mainLooper).idleFor(100, TimeUnit.MILLISECONDS)
            // Measuring and laying out by hand to a 1080 by 5000 area turns rows into children.
            // childCount counts only laid-out rows, so the area must be tall enough for every
            // expected row.
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        }
        return list
    }

    @Test
    fun g1TheBillListsTheGuestsItemsAndTotal() {
        startApp(listOf(commonKoinModule, appModule, guestAssistantKoinModule))
        registerGuest()

        // Six rows are awaited: row 0 shows the guest count, row 2 an item, and row 5 the total.
        val list = shownList(Robolectric.buildActivity(BillActivity::class.java).setup().get(), 6)
        fun text(row: Int, id: Int) = list.getChildAt(row).findViewById<TextView>(id).text.toString()
        assertEquals("2 guests", text(0, R.id.tv_guests))
        assertEquals("Restaurant Maré – dinner", text(2, R.id.tv_description))
        assertEquals("€64.50", text(2, R.id.tv_amount))
        assertEquals("€509.50", text(5, R.id.tv_total_amount))
    }

    @Test
    fun g1ABillWithNothingChargedYetShowsItsZeroTotal() {
        startApp(listOf(commonKoinModule, appModule, guestAssistantKoinModule))
        // The items are emptied before the guest is registered, so the first fetch already sees no
        // charges.
        LocalServer.data.getAsJsonArray("bills")[0].asJsonObject.add("items", JsonArray())
        registerGuest()

        val list = shownList(Robolectric.buildActivity(BillActivity::class.java).setup().get(), 2)
        // With no items, two rows are awaited, and the second carries the total, formatted as
        // €0.00.
        assertEquals("€0.00", list.getChildAt(1).findViewById<TextView>(R.id.tv_total_amount).text.toString())
    }
}
