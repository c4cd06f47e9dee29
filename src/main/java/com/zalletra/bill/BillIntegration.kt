/*
 * Publishes an optional bill shortcut and decides where a tap on it leads. setShortcutEnabled
 * pushes a flag into a subject that starts as false. The shortcut stream turns each change of that
 * flag into either an item or an empty Optional. Tapping the item reads the current check-in state
 * and starts either the bill screen or a check-in dialog that goes on to the bill.
 */
package com.zalletra.bill

import android.content.Context
import android.content.Intent
import android.view.View
import com.renleren.common.extensions.Optional
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState.CheckedIn
import com.zalletra.checkinnonius.CheckinNoniusState.NoCheckin
import com.zalletra.common.ShortcutItem
import com.jakewharton.rx.replayingShare
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object BillIntegration : KoinComponent {
    /**
     * Injected lazily through Koin on first access.
     */
    internal val checkinManager: CheckinNoniusRepositoryInterface by inject()

    private val isShortcutEnabledSubject = BehaviorSubject.createDefault(false)

    fun setShortcutEnabled(enable: Boolean) {
        isShortcutEnabledSubject.onNext(enable)
    }

    /**
     * Repeated equal flags are dropped, so no new item is built for them, and replayingShare keeps
     * one upstream subscription while handing the last item to late subscribers.
     */
    private val shortcutObservable: Observable<Optional<ShortcutItem>> =
            isShortcutEnabledSubject.map { it }
                    .distinctUntilChanged()
                    .map { Optional(if (it) createShortcut() else null) }
                    .replayingShare()

    fun getShortcutObservable() = shortcutObservable

    private fun createShortcut(): ShortcutItem {
        // The long press exists only in demo mode and opens the bill directly, skipping the
        // check-in step.
        return ShortcutItem(t("Bill_title"), iconRes = R.drawable.ic_bill,
                onClick = { view: View -> checkinOrOpen(view.context) },
                onLongClick = if (AppObservables.isDemo()) { view: View -> view.context.startActivity(Intent(view.context, BillActivity::class.java)) } else null)
    }

    /**
     * Opens the bill when the guest is checked in, otherwise shows the [CheckinNoniusDialogActivity] first.
     */
    internal fun checkinOrOpen(context: Context) {
        // blockingFirst blocks the calling thread until the state source emits.
        val intent = when (checkinManager.state.blockingFirst()) {
            NoCheckin -> {
                val config = CheckinDialogConfig("Billing",
                        Intent(context, BillActivity::class.java),
                        icon = R.drawable.ic_bill,
                        title = t("Bill_title"),
                        initialMessage = t("confirm_consult_bill") + "\n" + t("confirm_reservation_number"),
                        successMessage = t("consult_bill_enabled"),
                        successContinueButton = t("open_bill")
                )
                // The dialog leads on to the bill through the intent in the config.
                Intent(context, CheckinNoniusDialogActivity::class.java).putExtra("config", config)
            }
            is CheckedIn -> {
                // The guest is already checked in, so the bill opens at once.
                Intent(context, BillActivity::class.java)
            }
        }
        context.startActivity(intent)
    }

}
