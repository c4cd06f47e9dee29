package com.zalletra.stays

import com.jakewharton.rx.replayingShare
import com.renleren.common.extensions.Optional
import com.zalletra.app.t
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.common.ShortcutItem
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

/** The "your stays" module's shared state, and its home shortcut, which YourStaysAction turns on or off. */
object StaysIntegration : KoinComponent {
    /** Pestana hotel code (PESID) -> the hotel's name, for the hotels the app supports; null until the configuration gives it. */
    var pesId2EntityNameCache: Map<String, String>? = null

    private val isShortcutEnabledSubject = BehaviorSubject.createDefault(false)

    fun setShortcutEnabled(enable: Boolean) = isShortcutEnabledSubject.onNext(enable)

    /** A click hands the Pestana state to [CheckinOrOpenConsumer]: the stays screen, after a login when not logged in. */
    val shortcutObservable: Observable<Optional<ShortcutItem>> = isShortcutEnabledSubject.distinctUntilChanged()
            .map { enabled ->
                Optional(if (enabled) ShortcutItem(t("YOUR_STAYS"), R.drawable.icon_your_stays,
                        onClick = { get<CheckinPestanaRepositoryInterface>().stateObs.take(1).subscribe(CheckinOrOpenConsumer(it.context)) }) else null)
            }
            .replayingShare()
}
