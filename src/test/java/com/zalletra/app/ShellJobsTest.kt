/*
 * Runs four end-to-end shell scenarios against the local server, each as its own Robolectric class
 * on BaseApp that extends HomeJobTest. S3 re-downloads hotel contents from Settings, through the
 * splash screen, to Home. S5 pairs each Router and AppRouteResolver intent with the activity it
 * must open and checks that the activity is registered. S8 follows this device's push token on the
 * server across a hotel change. S11 checks that the VoIP SDK host hands out the same objects on
 * every access. Three scenarios first block on SplashSync.sync(), so hotel data is loaded before
 * any screen or route is built.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.zalletra.ads.Ad
import com.zalletra.ar.ArActivity
import com.zalletra.changelocation.ChooseGroupMemberActivity
import com.zalletra.collections.CollectionListActivity
import com.zalletra.concierge.views.ProfileActivity2
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.events.AgendaActivity
import com.zalletra.guestassistant.requests.RequestActivity
import com.zalletra.guestassistant.requests.RequestsActivity
import com.zalletra.home.HomeActivity
import com.zalletra.home.HomeJobTest
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.localserver.LocalServer
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ViewContent
import com.zalletra.screens.model.ViewType
import com.zalletra.settings.SettingsActivity
import org.abtollc.sdk.AbtoApplicationInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import pt.beware.RouteCore.RouteCore

/** S3: Settings CONTENTS downloads the hotel again; home shows the changed hotel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class S3ContentsTest : HomeJobTest() {
    /**
     * Follows the update path: the Settings button starts a download intent, the splash screen
     * built from that intent syncs and then starts Home, and Home must show the renamed hotel.
     */
    @Test
    fun s3ReDownloadContents() {
        // A single hotel: a group whose guest may choose its member opens the member list first (T2).
        LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["configuration"].asJsonObject.addProperty("memberChangeAllowed", false)
        SplashSync.sync().blockingGet()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Runs posted main-looper work so that Settings' rows, including the Update now button,
        // exist before the views are searched.
        ShadowLooper.idleMainLooper()
        // The name is changed on the server only after the first sync and Settings have loaded.
        // Seeing it on Home therefore proves the update fetched contents again rather than reusing
        // the first sync.
        LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["entity"].asJsonObject.addProperty("name", "Harborline Riverside")
        views(settings.window.decorView).first { it is Button && it.text == "Update now" }.performClick()
        val download = shadowOf(settings).nextStartedActivity
        // The extra defaults to false here, so the assertion fails if the started intent does not
        // carry download_all set to true.
        assertTrue(download.getBooleanExtra("download_all", false))
        val splash = Robolectric.buildActivity(SplashScreen::class.java, download).setup().get()
        var next: Intent? = null
        // next keeps the first intent found, because nextStartedActivity removes the intent it
        // returns and later polls would otherwise yield null.
        waitFor { next = next ?: shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        // Home is built from the exact intent the splash screen started, so any extras it carried
        // reach Home.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        waitFor { views(home.window.decorView).any { it is TextView && it.text == "Harborline Riverside" } }
    }
}

/** S5: each Router intent and AppRouteResolver route names its screen (GuestAssistant: ConciergeChatTest); an unknown route shows a toast. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class S5NavigationTest : HomeJobTest() {
    /**
     * An unresolvable route must show a toast naming the route. After that, each expected activity
     * is paired with every intent or route that should open it.
     */
    @Test
    fun s5Navigation() {
        SplashSync.sync().blockingGet()
        AppRouteResolver.asIntent(BasicRouting.Sync, app)
        // The toast text repeats the route, giving "Can't resolve route BasicRouting.Sync".
        assertEquals("Can't resolve route BasicRouting.Sync", ShadowToast.getTextOfLatestToast())
        val core = RouteCore.getCore()
        val route = { r: AppRoute -> AppRouteResolver.asIntent(r, app) }
        // Created but not set up. It serves only as the Context for the start* helpers, whose
        // launched intent is read back from the shadow.
        val activity = Robolectric.buildActivity(HomeActivity::class.java).get()
        // Runs a start* call against the activity and returns the intent it started. This lets
        // start helpers sit in the same lists as intent builders.
        val started = { start: (Context) -> Unit -> start(activity); shadowOf(activity).nextStartedActivity }
        val screen = AppScreen.makeScreen("Requests", ViewType.REQUESTS)
        // The builders are fed the first event, route and point from RouteCore, so the sync above
        // must have completed before this map is built.
        val screens = with(Router) { mapOf(
                ContentDetailActivity::class.java to listOf(getPlaceDetailIntentBuilder(app).pointId(101).build(), getEventDetailIntent(app, 1),
                        getEventDetailIntent(app, core.getEvents()[0]), getCollectionDetailIntent(app, 12), getCollectionDetailIntent(app, core.getRoutes()[0]),
                        getViewContentIntent(app, ViewContent()), getContentIntent(app, Content.PointContent(core.getPoints()[0])), getAdDescriptionIntent(app, Ad(1, null, null, null))),
                EntityDetailActivity::class.java to listOf(getEntityIntent(app), getEntityIntent(app, 1), started { startEntity(it) }, route(AppRouting.Entity)),
                GenericActivity::class.java to listOf(getContactsIntent(app), getFacilitiesIntent(app), getNearbyIntent(app), getRequestsIntent(app),
                        getWebViewIntent(app, "https://harborline.example", "Web"), started { startWebViewIntent(it, "https://harborline.example", "Web") },
                        getSingleViewIntent(app, screen.views[0]), route(AppRouting.Screen(screen))),
                ArActivity::class.java to listOf(getArIntent(app, core.getPoints()[0]), getEntityArIntent(app)),
                HomeActivity::class.java to listOf(getHomeIntent(app)),
                SplashScreen::class.java to listOf(getFullSyncIntent(app), getSyncIntent(app), getSyncDownloadAllIntent(app), getQuickSyncIntent(app),
                        getShowPushNotificationTextIntent(app, "Hi"), started { startSync(it) }, started { startQuickSync(it) }, started { startFullSync(it) }),
                ChooseGroupMemberActivity::class.java to listOf(getGroupMemberListIntent(app)),
                PlacesActivity::class.java to listOf(getPlaceListIntent(app), getPlaceListForCategoryIntent(app, "museums")),
                CollectionListActivity::class.java to listOf(getCollectionListIntent(app)),
                LocalExpertActivity::class.java to listOf(getLocalExpertListIntent(app)),
                AgendaActivity::class.java to listOf(getEventListIntent(app)),
                SettingsActivity::class.java to listOf(getSettingsIntent(app), started { startSettings(it) }, route(BasicRouting.Settings)),
                ProfileActivity2::class.java to listOf(userProfileIntent(app), started { startUserProfile(it) }, route(BasicRouting.UserProfile)),
                RequestsActivity::class.java to listOf(route(BasicRouting.GuestAssistantRequests)),
                RequestActivity::class.java to listOf(route(BasicRouting.GuestAssistantRequest(1)))) }
        // Every intent must name its target activity. It must also resolve through the package
        // manager, which returns null for an activity missing from the manifest.
        for ((target, intents) in screens) for (intent in intents) {
            assertEquals(target.name, intent!!.component!!.className)
            assertNotNull(intent.toString(), app.packageManager.resolveActivity(intent, 0))
        }
        // Only the trailing space is dropped; the inner space stays, so "+351 210 " becomes
        // tel:+351 210.
        assertEquals("tel:+351 210", Router.getCallPhoneIntent("+351 210 ").dataString)
    }
}

/** S8: the device's push token reaches the app server, and follows a change of hotel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class S8PushTokenTest : HomeJobTest() {
    /**
     * The token registered on the server must move to the new hotel, not be added alongside the
     * old one.
     */
    @Test
    fun s8PushToken() {
        // The first sync registers this device's token for app 18406.
        SplashSync.sync().blockingGet()
        val token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM")
        // Lists the app id of each server pushTokens entry holding this device's token. A leftover
        // entry for the old hotel would make the list longer than one and keep the wait below from
        // succeeding.
        val sent = { LocalServer.data.getAsJsonArray("pushTokens").map { it.asJsonObject }.filter { it["token"].asString == token }.map { it["appId"].asInt } }
        waitFor { sent() == listOf(18406) }
        // Switching to pin 18407 and syncing again must leave 18407 as the only app id recorded
        // for the token.
        BaseApp.clearAndSetNewPin(18407)
        SplashSync.sync().blockingGet()
        waitFor { sent() == listOf(18407) }
    }
}

/** S11: the VoIP SDK gets the same phone and provider from the app each time. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class S11VoipHostTest : HomeJobTest() {
    @Test
    fun s11VoipHost() {
        // Reading each property twice and comparing identity checks that the app returns one kept
        // phone and provider rather than a new object per access.
        val sdkHost = app as AbtoApplicationInterface
        assertSame(sdkHost.abtoPhone, sdkHost.abtoPhone)
        assertSame(sdkHost.contentProvider, sdkHost.contentProvider)
    }
}
