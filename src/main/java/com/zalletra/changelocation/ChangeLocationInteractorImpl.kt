/*
 * Switches the app to another member, but only after checking that the server can be reached.
 * changeLocation runs the accessibility check first, which shows an alert dialog on failure and
 * stops the chain. It then runs changeRx, which goes ahead only when the configuration allows a
 * member change. If confirmation is requested, the user must accept a dialog first. performChange
 * then runs on the main thread: it clears stored keys, starts a background data delete, resets
 * configuration and user data, sets a new app id in Registry and MySightApi, and restarts at
 * SplashScreen.
 */
package com.zalletra.changelocation

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.renleren.common.extensions.confirmDialog
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.Log
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.BuildConfig
import com.zalletra.app.BaseApp
import com.zalletra.app.SplashScreen
import com.zalletra.app.t
import com.zalletra.common.ImageCache
import com.zalletra.common.Registry
import com.zalletra.common.buildOkAlert
import com.zalletra.concierge.utils.Utils
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.util.NetworkUtils

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import pt.beware.RouteCore.Sync.MySightApi
import pt.beware.common.Localization

class ChangeLocationInteractorImpl : ChangeLocationInteractor {
    companion object {
        /**
         * Tests whether the network and server are accessible and shows
         * a user friendly message on error
         */
        fun changeLocationCheckServerAccessibleWithUserAlerts(context: Context): Completable {
            // doOnError only shows the dialog; the error still propagates, so a caller's andThen
            // step never runs after a failed check.
            return NetworkUtils.serverAccessibleCompletable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { changeLocationBuildAlertForError(context, it).show() }
        }

        /**
         * Picks the dialog by error type, and the first matching branch wins:
         * ServerUnavailableException gives the service-unavailable dialog, NotConnectedException
         * or any IOException gives the no-internet dialog, and anything else gives a generic OK
         * alert with the error's localized message.
         */
        internal fun changeLocationBuildAlertForError(context: Context, error: Throwable): AlertDialog.Builder {
            return when (error) {
                is NetworkingUtils.ServerUnavailableException -> NetworkUtils.buildServiceNotAvailable(context)
                is NetworkingUtils.NotConnectedException, is IOException ->
                    changeLocationBuildNoInternetDialog(context)
                else -> context.buildOkAlert("An Error Occurred :(", error.localizedMessage)
            }
        }

        /**
         * The class's simple name, used as the log tag here and in subscribeErrors.
         */
        internal val TAG = ChangeLocationInteractorImpl::class.java.simpleName

        private fun changeLocationBuildNoInternetDialog(context: Context): AlertDialog.Builder {
            return context.buildOkAlert(
                    t("Label_wdaa_no_internet"),
                    "No connection available, at the moment is not possible to change member, please try again later."
            )
        }
    }

    override fun changeLocation(context: Context, askForConfirmation: Boolean): Completable {
        // changeRx is called right here, so the configuration is read and the confirmation Single
        // is built before the server check runs; only the subscription to it waits for the check
        // to complete.
        return changeLocationCheckServerAccessibleWithUserAlerts(context).andThen(changeRx(context, askForConfirmation))
    }

    override fun isServiceUp(context: Context): Boolean {
        return Utils.isServiceAvailable.result
    }

    private fun changeRx(context: Context,askForConfirmation:Boolean): Completable {
        // Throws if no configuration is loaded; when a member change is not allowed, the result
        // completes without doing anything.
        val configuration = ConfigurationManager.getConfiguration()!!

        if (configuration.canChangeMember()) {
            return changeMemberCompletable(context, askForConfirmation)
        } else {
            return Completable.complete()
        }
    }

    private fun changeMemberCompletable(context: Context, askForConfirmation: Boolean): Completable {
        return if (askForConfirmation) {

            with(EntityRepository.getEntity()!!) {
                val title = Localization.ttf(memberChangeLabel, "Label_wdaa_home_change_member")
                val message = Localization.ttf(memberChangeConfirmationLabel, "Label_wdaa_popup_switch_group_member")
                val buttonOk = Localization.ttf("Label_wdaa_settings_change", "Label_wdaa_yes")
                val buttonCancel = t("Label_wdaa_no")

                confirmDialog(context, title, message, buttonOk, buttonCancel)
            }

        } else {
            Single.just(true)
        }
                .filter { it }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { performChange(context) }.ignoreElement()
    }

    private fun performChange(context: Context) {
        ImageCache.init(context.applicationContext)

        Registry.clean(
                // My key
                "skip",
                // App keys
                "has_choose_location", "has_choose_entity", "selected_category", "selected_category_events",
                "current_selected_location", "area_id", "selected_location_menu_pos", "has_chose_member",
                // Config
                "is_partner", "mobile_app_id", "room_number",
                // time
                "timezone_name")

        // The delete runs on the io scheduler and the steps below do not wait for it; its errors
        // are only handed to subscribeErrors with this tag.
        deleteData().subscribeErrors(TAG, "performChange>deleteData")

        ConfigurationManager.clear()
        BaseApp.clearUserData()
        // With no originalAppId, image files are deleted and BuildConfig.APPID is used; both
        // Registry and MySightApi receive the same id.
        val appId = if (Registry.originalAppId != null) {
            Registry.originalAppId!!
        } else {
            BaseApp.deleteAllImageFiles()
            BuildConfig.APPID
        }
        Log.d(TAG, "App id to set: $appId")
        Registry.appId = appId
        MySightApi.Get().setAppId(appId)

        val intent = Intent(context, SplashScreen::class.java)
        // NEW_TASK lets the splash screen start from a non-activity context such as the
        // application context; CLEAR_TOP removes activities above an existing SplashScreen in its
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private fun deleteData(): Completable {
        // fromAction defers deleteDataAction until subscription, and subscribeOn moves that work
        // onto an io thread.
        return Completable.fromAction { deleteDataAction() }
                .subscribeOn(Schedulers.io())
    }
}
