/*
 * Publishes the check-in shortcut as an Rx stream driven by a config set from outside. setConfig
 * pushes each config into a BehaviorSubject. shortcutObservable maps every distinct config to a
 * shortcut item, or to an empty Optional when the config is null. While the stream is subscribed,
 * it replays the last item to late subscribers. On a click, the handler blocks on the current user
 * to fill the activity's extras.
 */
package com.zalletra.checkinbguest

import android.content.Intent
import com.jakewharton.rx.replayingShare
import com.renleren.common.extensions.Optional
import com.zalletra.app.CheckinBGuest
import com.zalletra.app.t
import com.zalletra.common.ShortcutItem
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

/** The B-Guest check-in shortcut, on while the hotel's settings name a B-Guest tenant (CheckinBGuestAction). */
object CheckinBGuestIntegration : KoinComponent {
    /**
     * Starts with an empty Optional, so subscribers see "no shortcut" until setConfig is first
     * called.
     */
    private val configSubject = BehaviorSubject.createDefault(Optional<CheckinBGuest>(null))

    /**
     * Passing null turns the shortcut off again.
     */
    fun setConfig(config: CheckinBGuest?) = configSubject.onNext(Optional(config))

    /** A click confirms the guest's reservation (its number and last name) with the tenant in [ConfirmCheckinBguestActivity]. */
    val shortcutObservable: Observable<Optional<ShortcutItem>> = configSubject.distinctUntilChanged()
            .map { config ->
                Optional(config.value?.let { bguest ->
                    ShortcutItem(t("checkin_label"), R.drawable.icon_online_check_in, onClick = { view ->
                        val guest = get<UserRepositoryInterface>().userObservable.blockingFirst()
                        view.context.startActivity(Intent(view.context, ConfirmCheckinBguestActivity::class.java).putExtra("TENANT_ID", bguest.tenantId)
                                .putExtra("RESERVATION_NUMBER", guest.reservationNumber).putExtra("LAST_NAME", guest.reservationName))
                    })
                })
            }
            .replayingShare()
}
