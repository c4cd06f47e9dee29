/*
 * Starts Koin with only commonKoinModule on the Robolectric application and checks two of its
 * services. Analytics is checked by reading back the FirebaseAnalytics instance's events, user
 * properties and current screen. CommonMark is checked by inspecting the spans it produces by
 * type.
 */
package com.zalletra.common

import android.app.Activity
import android.text.Spanned
import android.text.style.URLSpan
import com.google.firebase.analytics.FirebaseAnalytics
import com.renleren.common.CFApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.KoinComponent
import org.koin.standalone.StandAloneContext
import org.koin.standalone.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.noties.markwon.spans.AsyncDrawableSpan

@RunWith(RobolectricTestRunner::class)
class CommonKoinModuleTest : KoinComponent {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        CFApp.storedContext = app
        StandAloneContext.startKoin(listOf(commonKoinModule))
    }

    /** S9: events and screens reach Firebase with its name rules and limits. */
    @Test
    fun analyticsEventsFollowFirebaseNameRules() {
        val analytics = get<Analytics>()
        val firebase = FirebaseAnalytics.getInstance(app)
        analytics.event("Menu", "Open Item")
        // The label 7 and the entity property test value passing and length limits.
        analytics.event("A very long category name", "and an even longer action", 7, AnalyticsProperty.ENTITY to "Grand Hotel of the Atlantic Coast Resort")

        val (name, bundle) = firebase.events[0]
        // Category and action are joined with _, and spaces become _, giving Menu_Open_Item.
        assertEquals("Menu_Open_Item", name)
        assertEquals(true, bundle!!.getBoolean("GA"))
        assertEquals("Open Item", bundle.getString("Action"))
        // No label was passed, so the bundle holds no Label key.
        assertFalse(bundle.containsKey("Label"))
        // The joined name is cut to 40 characters, ending at "even_lo".
        assertEquals("A_very_long_category_name_and_an_even_lo", firebase.events[1].first)
        assertEquals(7, firebase.events[1].second!!.get("Label"))
        // The ENTITY property is stored under EntityName, its value cut to 36 characters, ending
        // at "Re".
        assertEquals("Grand Hotel of the Atlantic Coast Re", firebase.userProperties["EntityName"])

        analytics.screen(Robolectric.buildActivity(Activity::class.java).get(), "Home screen")
        // The screen name gets the same space-to-underscore rule as events.
        assertEquals("Home_screen", firebase.currentScreen!!.first)
        // The screen overload without an activity must fail.
        assertTrue(runCatching { analytics.screen("Home") }.isFailure)
    }

    /** S10: links, phone numbers, images and line breaks of a text become spans. */
    @Test
    fun markdownTurnsLinksPhonesAndImagesIntoSpans() {
        val text = get<CommonMark>().convertToSpans(
                "Reception: +351 912 345 678\nsee [our site](http://hotel.example/rooms/2024) ![pool](http://localhost/pool.png)") as Spanned
        assertTrue(text.toString().startsWith("Reception: +351 912 345 678\nsee our site"))
        val links = text.getSpans(0, text.length, URLSpan::class.java).map { it.url }.toSet()
        // The phone number's spaces are removed in its tel: link, while the markdown link keeps
        // its URL as written.
        assertEquals(setOf("tel:+351912345678", "http://hotel.example/rooms/2024"), links)
        // The image becomes exactly one AsyncDrawableSpan.
        assertEquals(1, text.getSpans(0, text.length, AsyncDrawableSpan::class.java).size)
    }
}
