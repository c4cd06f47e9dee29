/*
 * Gathers the app's navigation into one singleton that builds Android Intents and, for a few
 * targets, starts them right away on the given Context. Detail screens for events, collections,
 * content, view content and ads go through PlaceIntentBuilder aimed at ContentDetailActivity, and
 * a point goes to ArActivity. Configurable screens are wrapped in an AppScreen and handed to
 * GenericActivity through AppViewHelpers. Every sync-related intent targets SplashScreen with
 * CLEAR_TOP and NEW_TASK and differs only in its extras. startEntity, startSync, startQuickSync
 * and startFullSync lack @JvmStatic, so Java callers must reach them through Router.INSTANCE.
 */
package com.zalletra.app

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.zalletra.ads.Ad
import com.zalletra.ar.ArActivity
import com.zalletra.changelocation.ChooseGroupMemberActivity
import com.zalletra.collections.CollectionListActivity
import com.zalletra.common.Registry
import com.zalletra.concierge.views.ProfileActivity2
import com.zalletra.content.Content
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.EntityDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.entity.EntityIntent
import com.zalletra.events.AgendaActivity
import com.zalletra.home.HomeActivity
import com.zalletra.localExpert.LocalExpertActivity
import com.zalletra.newGroupMembers.NewChooseGroupMemberActivity
import com.zalletra.places.PlacesActivity
import com.zalletra.screens.GenericActivity
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ScreenType
import com.zalletra.screens.model.ViewContent
import com.zalletra.screens.model.ViewType
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.settings.SettingsActivity
import com.zalletra.util.AppViewHelpers

import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route

object Router {

    private val TAG: String = Router::class.java.simpleName

    // region Places -----------

    @JvmStatic
    fun getPlaceDetailIntentBuilder(context: Context): PlaceIntentBuilder {
        // Returns the builder before build() is called, so callers can chain their own options.
        // Every other builder-based method here calls build() itself.
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
    }

    @JvmStatic
    fun getEventDetailIntent(context: Context, eventId: Int): Intent {
        // Uses the same builder and target as the Event overload below. The only difference is
        // that this one passes an id and that one passes the whole Event object.
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java).eventId(eventId).build()
    }

    @JvmStatic
    fun getEventDetailIntent(context: Context, event: Event): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java).event(event).build()
    }

    @JvmStatic
    fun getCollectionDetailIntent(context: Context, collectionId: Int): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java).collection(collectionId).build()
    }
    @JvmStatic
    fun getCollectionDetailIntent(context: Context, collection: Route): Intent {
        // Route.id is nullable, and !! throws NullPointerException for a Route without an id
        // instead of building an intent that lacks one.
        val id = collection.id!!
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .collection(id)
                .build()
    }

    @JvmStatic
    fun getEntityIntent(context: Context): Intent {
        // Builds an intent with no extras, so EntityDetailActivity must decide what to show by
        // itself. The position overload below leaves the extras to EntityIntent.
        return Intent(context, EntityDetailActivity::class.java)
    }

    fun startEntity(context: Context) {
        context.startActivity(Intent(context, EntityDetailActivity::class.java))
    }

    @JvmStatic
    fun getEntityIntent(context: Context, position: Int): Intent {
        return EntityIntent.getIntent(context, position, EntityDetailActivity::class.java)
    }

    // endregion

    // region Dynamic views -----------------------------------------------------------------------------------------

    @JvmStatic
    fun getSingleScreenIntent(context: Context, screen: AppScreen): Intent {
        val intent = Intent(context, GenericActivity::class.java)
        // Whatever setAppScreenCustom returns becomes the result, so the screen must be attached
        // through that helper and not by the caller.
        return AppViewHelpers.setAppScreenCustom(intent, screen)
    }

    @JvmStatic
    fun getSingleViewIntent(context: Context, view: AppView?): Intent? {
        // A null view gives a null intent instead of throwing, so callers must check the result.
        return view?.let { getSingleScreenIntent(context, AppScreen.makeScreen(it)) }
    }

    @JvmStatic
    fun getWebViewIntent(context: Context, url: String, title: String): Intent {
        // makeWebView can return null, and !! turns that into a NullPointerException, which keeps
        // the return type non-null.
        return AppView.makeWebView(url, title)?.let { getSingleScreenIntent(context, AppScreen.makeScreen(it)) }!!
    }

    @JvmStatic
    fun startWebViewIntent(context: Context, url: String, title: String) {
        // Builds the same intent as getWebViewIntent and starts it at once, with the same
        // NullPointerException if makeWebView returns null.
        context.startActivity(AppView.makeWebView(url, title)?.let { getSingleScreenIntent(context, AppScreen.makeScreen(it)) }!!)
    }

    // endregion

    @JvmStatic
    fun getContactsIntent(context: Context): Intent? {
        // getConfiguration()!! throws if no configuration is loaded. A configuration with no
        // CONTACTS view for the ENTITY screen only gives a null intent.
        val viewOfScreen = ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.CONTACTS, ScreenType.ENTITY)
        return viewOfScreen?.let { getSingleScreenIntent(context, AppScreen.makeScreen(viewOfScreen)) }
    }

    @JvmStatic
    fun getFacilitiesIntent(context: Context): Intent? {
        // Follows the contacts lookup but asks for the FACILITIES view type.
        val viewOfScreen = ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.FACILITIES, ScreenType.ENTITY)
        return viewOfScreen?.let { getSingleScreenIntent(context, AppScreen.makeScreen(viewOfScreen)) }
    }


    @JvmStatic
    fun getNearbyIntent(context: Context): Intent? {
        // Follows the contacts lookup but asks for the NEARBY view type.
        val viewOfScreen = ConfigurationManager.getConfiguration()!!.getViewOfScreen(ViewType.NEARBY, ScreenType.ENTITY)
        return viewOfScreen?.let { getSingleScreenIntent(context, AppScreen.makeScreen(viewOfScreen)) }
    }

    @JvmStatic
    fun getRequestsIntent(context: Context): Intent? {
        // The screen is built from a fixed label key and view type instead of being looked up in
        // the configuration, so the result is never null despite the Intent? return type.
        val screen = AppScreen.makeScreen("Label_wdaa_requests_tab", ViewType.REQUESTS)
        return getSingleScreenIntent(context, screen)
    }

    // region AR -----------------------------------------------------------------------------------------


    @JvmStatic
    fun getArIntent(context: Context, point: Point): Intent {
        return PlaceIntentBuilder(context, ArActivity::class.java).point(point).build()
    }

    @JvmStatic
    fun getEntityArIntent(context: Context): Intent {
        // A null from ArActivity.getIntentForEntity becomes a NullPointerException here.
        return ArActivity.getIntentForEntity(context)!!
    }

    // endregion

    // region Home & Sync -----------------------------------------------------------------------------------------

    @JvmStatic
    fun getHomeIntent(context: Context) =
            Intent(context, HomeActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    @JvmStatic
    fun getFullSyncIntent(context: Context): Intent {
        // NEW_TASK lets the intent start from a non-Activity Context. CLEAR_TOP finishes any
        // activities above an existing SplashScreen in the task. The "delete_data" extra is the
        // only thing that sets this apart from startSync.
        return Intent(context, SplashScreen::class.java).putExtra("delete_data", true).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Launches SplashScreen with no extras. This is the same intent that getSyncIntent(context)
     * builds without a message.
     */
    fun startSync(context: Context) {
        context.startActivity(Intent(context, SplashScreen::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    /**
     * Starts the intent that getQuickSyncIntent builds, marked only by the "simple" extra.
     */
    fun startQuickSync(context: Context) {
        context.startActivity(Intent(context, SplashScreen::class.java).putExtra("simple", true).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    /** Clears the entity repository and starts a quick sync. */
    fun startFullSync(context: Context) {
        // The repository is cleared synchronously before the activity starts. The launched intent
        // carries the "simple" extra, not the "delete_data" extra of getFullSyncIntent.
        EntityRepository.clear()
        context.startActivity(Intent(context, SplashScreen::class.java).putExtra("simple", true).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    @JvmStatic
    @JvmOverloads
    fun getSyncIntent(context: Context, pendingMessage: String? = null): Intent {
        return Intent(context, SplashScreen::class.java).apply {
            // "txt" is added only for a non-null message, so a null message gives exactly the
            // startSync intent.
            pendingMessage?.run {
                putExtra("txt", this)
            }
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    @JvmStatic
    fun getSyncDownloadAllIntent(context: Context): Intent {
        // Marks the sync with "download_all" instead of "simple" or "delete_data".
        return Intent(context, SplashScreen::class.java).putExtra("download_all", true).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    @JvmStatic
    fun getQuickSyncIntent(context: Context): Intent {
        return Intent(context, SplashScreen::class.java).putExtra("simple", true).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Registry.groupUsesNewLayout is read on each call to choose the activity. Either choice gets
     * the "NO_BACK" extra.
     */
    @JvmStatic
    fun getGroupMemberListIntent(context: Context) =
            Intent(context, if (Registry.groupUsesNewLayout) NewChooseGroupMemberActivity::class.java else ChooseGroupMemberActivity::class.java).putExtra("NO_BACK", true)

    // endregion

    // region List -----------------------------------------------------------------------------------------


    @JvmStatic
    fun getViewContentIntent(context: Context, viewContent: ViewContent): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java)
                .viewContent(viewContent)
                .build()
    }

    @JvmStatic
    fun getPlaceListIntent(context: Context): Intent {
        // The list intents below carry no extras. getPlaceListForCategoryIntent is the one list
        // variant that preselects something.
        return Intent(context, PlacesActivity::class.java)
    }

    @JvmStatic
    fun getCollectionListIntent(context: Context): Intent {
        return Intent(context, CollectionListActivity::class.java)
    }

    @JvmStatic
    fun getLocalExpertListIntent(context: Context): Intent {
        return Intent(context, LocalExpertActivity::class.java)
    }

    @JvmStatic
    fun getEventListIntent(context: Context): Intent {
        return Intent(context, AgendaActivity::class.java)
    }

    @JvmStatic
    fun getContentIntent(context: Context, content: Content<*>): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java).content(content).build()
    }

    /**
     * Adds "selected_category" to the same PlacesActivity intent that getPlaceListIntent builds.
     */
    @JvmStatic
    fun getPlaceListForCategoryIntent(context: Context, categoryCode: String) =
            Intent(context, PlacesActivity::class.java).putExtra("selected_category", categoryCode)

    @JvmStatic
    fun getCallPhoneIntent(phoneNumber: String): Intent {
        // trim() applies to the whole "tel:" string, so only surrounding whitespace is dropped: "
        // 123 " becomes "tel: 123", keeping the inner space. ACTION_VIEW opens the dialer with the
        // number filled in instead of placing the call.
        return Intent(Intent.ACTION_VIEW, Uri.parse("tel:$phoneNumber".trim()))
    }

    // endregion

    @JvmStatic
    fun getAdDescriptionIntent(context: Context, ad: Ad): Intent {
        return PlaceIntentBuilder(context, ContentDetailActivity::class.java).ad(ad).build()
    }

    // region Settings & Profile -----------------------------------------------------------------------------------------

    @JvmStatic
    fun getSettingsIntent(context: Context): Intent {
        return Intent(context, SettingsActivity::class.java)
    }

    @JvmStatic
    fun userProfileIntent(context: Context): Intent {
        return Intent(context, ProfileActivity2::class.java)
    }

    // endregion

    @JvmStatic
    fun getShowPushNotificationTextIntent(context: Context, pendingMessage: String): Intent {
        // Matches getSyncIntent with a message, but the message is required here and never
        // skipped.
        return Intent(context, SplashScreen::class.java).apply {
            putExtra("txt", pendingMessage)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    @JvmStatic
    fun startSettings(context: Context) {
        // Starts the same intent that getSettingsIntent returns.
        context.startActivity(Intent(context, SettingsActivity::class.java))
    }

    @JvmStatic
    fun startUserProfile(context: Context) {
        // Starts the same ProfileActivity2 intent that userProfileIntent returns.
        context.startActivity(Intent(context, ProfileActivity2::class.java))
    }

}
