/*
 * Exposes the online check-in feature to the app. refreshConfig turns the "PESID" entry of the
 * entity settings into a PestanaCloudConfig, marks the feature active when that entry exists, and
 * hands the config to the repository that Koin supplies. The active flag lives in activeSubject,
 * and shortcutObservable derives a home-screen shortcut from it. The intent builders open
 * CheckinPestanaDialogActivity either empty or preloaded with a reservation.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.content.Intent
import android.view.View

import com.renleren.common.extensions.Optional
import com.zalletra.app.AppObservables
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.R
import com.zalletra.common.ShortcutItem
import com.zalletra.common.StaysAnalytics

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import org.koin.standalone.KoinComponent
import org.koin.standalone.get

object CheckinPestanaIntegration : KoinComponent {

    private var active: Boolean = false
    /**
     * Pushes the flag into activeSubject, so every current subscriber of shortcutObservable
     * receives it at once.
     */
    internal fun setActive(value: Boolean) = activeSubject.onNext(value)

    /**
     * Starts at false, so there is no shortcut until refreshConfig finds a config. Being a
     * BehaviorSubject, it also hands late subscribers the latest flag.
     */
    val activeSubject = BehaviorSubject.createDefault(false)

    /**
     * Emits an Optional holding a shortcut only while the feature is active and the build is not
     * GP; otherwise it emits an Optional of null. distinctUntilChanged drops repeated equal flags,
     * so calling setActive(true) twice yields one emission. A click logs the HOME_SCREEN event and
     * opens the same dialog config that askForReservationIntent builds. The long-click handler is
     * set only in demo mode.
     */
    val shortcutObservable: Observable<Optional<ShortcutItem>> =
        activeSubject.distinctUntilChanged().map { active ->
            Optional(
                if (active && !AppObservables.build.isGP())
                    ShortcutItem(
                            title = t("checkin_online_shortcut"),
                            iconRes = R.drawable.icon_online_check_in,
                            onClick = {
                                StaysAnalytics.analytics.event("HOME_SCREEN", "SELECT_ONLINE_CHECKIN")
                                it.context.startActivity(
                                    CheckinPestanaDialogActivity.intent(
                                        it.context,
                                        CheckinDialogConfig(
                                            "Checkin Online",
                                            null,
                                            R.drawable.icon_online_check_in,
                                            t("ONLINE_CHECK_IN"),
                                            t("ppg_sign_in"),
                                            t("welcome_title"),
                                            t("label_wdaa_continue")
                                        )))
                            },
                            onLongClick = if (AppObservables.isDemo()) CheckinPestanaIntegrationShortcutDemo else null)
                else
                    null)
        }

    /**
     * The work runs only on subscription. With no PESID entry the feature is switched off, and the
     * repository keeps whatever config it had, because setConfig is called only for a found
     * config.
     */
    fun refreshConfig(settings: EntitySettingsStatus.EntitySettings): Completable = Completable.fromCallable {
        val config = settings.additionalConfigs["PESID"]?.let { PestanaCloudConfig(it) }
        setActive(config != null)
        if (config != null) get<CheckinPestanaRepositoryInterface>().setConfig(config)
    }

    /**
     * Delegates to the repository's checkOut. The returned Job is dropped, so callers cannot wait
     * for the check-out to finish.
     */
    fun reset() {
        get<CheckinPestanaRepositoryInterface>().checkOut()
    }

    /**
     * Starts the dialog straight from the given context. A null hotelCode is still put as an
     * extra, with a null value.
     */
    fun toActivity(context: Context, reservationNumber: String, lastName: String, hotelCode: String? = null) =
        context.startActivity(checkinWithReservationIntent(context, reservationNumber, lastName, hotelCode))

    /**
     * The online check-in dialog for one reservation: its dialog fragment searches it at once by
     * number, last name and hotel code instead of asking for a login.
     */
    fun checkinWithReservationIntent(
        context: Context,
        reservationNumber: String,
        lastName: String,
        hotelCode: String? = null
    ): Intent = askForReservationIntent(context)
        .putExtra("reservationNumber", reservationNumber).putExtra("lastName", lastName).putExtra("hotelCode", hotelCode)

    /**
     * Builds a plain dialog intent with no reservation extras; checkinWithReservationIntent also
     * starts from this intent before adding its extras.
     */
    fun askForReservationIntent(context: Context): Intent {
        return CheckinPestanaDialogActivity.intent(
            context,
            CheckinDialogConfig(
                "Checkin Online",
                null,
                R.drawable.icon_online_check_in,
                t("ONLINE_CHECK_IN"),
                t("ppg_sign_in"),
                t("welcome_title"),
                t("label_wdaa_continue")
            ))
    }
}

private val CheckinPestanaIntegrationShortcutDemo: ((View) -> Unit) = {
}
