/*
 * Checks TimeUtils' pure date helpers and its clock text views. The city clock test points the API
 * at the local server, asks for the clock at given coordinates and waits until the text view is
 * filled. The hotel-time test moves app 18406 to the same coordinates on the server, syncs and
 * updates the time zone. It then formats the current time in that zone. Expected values are
 * computed from the current clock at assertion time.
 */
package com.zalletra.util

import android.os.Looper
import android.widget.TextView
import com.renleren.common.CFApp
import com.renleren.common.extensions.FormatterCache
import com.zalletra.app.Server
import com.zalletra.app.SplashSync
import com.zalletra.app.appModule
import com.zalletra.localserver.LocalServer
import com.zalletra.startApp
import java.text.DateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import pt.beware.RouteCore.Sync.MySightApi

/** C5: TimeUtils' formatting, ISO-8601, the city and local clocks and the hotel's time. */
@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {
    @After
    fun stop() = LocalServer.stop()

    @Test
    fun formatsDatesAndIso8601InUtc() {
        // The string carries no offset, and the expected epoch value ties it to one instant.
        // Formatting returns the same text with milliseconds, and a day-first date gives null.
        val date = TimeUtils.parseISO8601("2024-03-05T10:15:30.250")!!
        assertEquals(1709633730250, date.time)
        assertEquals("2024-03-05T10:15:30.250", TimeUtils.getDateAsString(date))
        assertNull(TimeUtils.parseISO8601("05/03/2024"))

        // GregorianCalendar months start at 0, so this compares 5 January 2021 with 30 December
        // 2020: 6 days across the year end.
        assertEquals(6, TimeUtils.daysDiff(GregorianCalendar(2021, 0, 5), GregorianCalendar(2020, 11, 30)))
        assertEquals("Mar", TimeUtils.getMonth(GregorianCalendar(2024, 2, 5)))
        val lisbon = TimeZone.getTimeZone("Europe/Lisbon") // a stay from just after midnight, in summer time
        // 00:30 in Lisbon in July is 23:30 on 9 July in UTC. The expected Jul 10 therefore shows
        // that the range is formatted in the calendars' own zone. The dash sits between thin
        // spaces.
        assertEquals("Jul 10\u2009–\u200912, 2024", TimeUtils.getFormattedDateToDate(GregorianCalendar(lisbon).apply { set(2024, 6, 10, 0, 30) }, GregorianCalendar(lisbon).apply { set(2024, 6, 12, 11, 0) }))
    }

    @Test
    fun cityClockShowsTheTimeOfTheZoneTheServerFinds() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        LocalServer.start()
        MySightApi.Get().setUrl(Server.Prod.app)
        val clock = TextView(CFApp.storedContext)

        TimeUtils.updateCityClockInTextViewEveryMinute(CFApp.storedContext, clock, 35.6, 139.7)
        // The zone lookup goes through the server asynchronously; the loop runs main-looper tasks
        // until the first text arrives, with no time limit.
        while (clock.text.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        val tokyo = DateFormat.getTimeInstance(DateFormat.SHORT).apply { timeZone = TimeZone.getTimeZone("Asia/Tokyo") }
        // The city clock's text is uppercased, unlike the device clock checked below.
        assertEquals(tokyo.format(Calendar.getInstance().time).uppercase(), clock.text.toString())

        val local = TextView(CFApp.storedContext) // the device's clock, after the city's
        TimeUtils.updateLocalClockInTextViewEveryMinute(CFApp.storedContext, local)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(Calendar.getInstance().time), local.text.toString())
    }

    @Test
    fun newLocalTimeShowsTheTimeInTheHotelsZone() {
        startApp(listOf(appModule), sync = false)
        LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["entity"].asJsonObject.apply { addProperty("latitude", 35.6); addProperty("longitude", 139.7) }
        SplashSync.sync().blockingGet()
        // The hotel's zone is resolved only after the sync has brought the new coordinates;
        // getNewFormattedLocalTime then formats the current time in that zone.
        TimeUtils.updateTimeZone().blockingGet()
        val tokyo = ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).format(FormatterCache.get(Locale.getDefault(), FormatterCache.Style.ShortTime))
        assertEquals(tokyo, TimeUtils.getNewFormattedLocalTime().blockingGet())
    }
}
