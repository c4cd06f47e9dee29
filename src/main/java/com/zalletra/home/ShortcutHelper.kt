/*
 * Merges shortcut streams into the home's shortcut row: the flavour's list first, then at most one
 * shortcut per module, in a fixed order.
 */
package com.zalletra.home

import com.zalletra.bill.BillIntegration
import com.zalletra.checkinbguest.CheckinBGuestIntegration
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.common.ShortcutItem
import com.zalletra.guest.GuestHelper
import com.zalletra.plugins.TvRemoteIntegration
import com.zalletra.stays.StaysIntegration
import io.reactivex.Observable
import org.koin.standalone.KoinComponent
import org.koin.standalone.get

/** The home's shortcuts: the flavour's own, then those of the enabled modules (TV, Pestana check-in, bill, your stays, B-Guest check-in). */
class ShortcutHelper(activity: HomeActivity) : KoinComponent {

    /**
     * Each module's Optional becomes a list of zero or one item, so every source has the same type
     * and all of them flatten together.
     */
    private val sources: List<Observable<List<ShortcutItem>>> =
            listOf(GuestHelper.get().getAdditionalHomeShortcutsObservable(activity)) +
                    listOf(get<TvRemoteIntegration>().shortcutObservable,
                            CheckinPestanaIntegration.shortcutObservable,
                            BillIntegration.getShortcutObservable(),
                            StaysIntegration.shortcutObservable,
                            CheckinBGuestIntegration.shortcutObservable).map { module -> module.map { listOfNotNull(it.value) } }

    /**
     * combineLatest emits only after every source has emitted, then on each change;
     * replay(1).refCount shares one upstream subscription and gives late subscribers the last
     * list.
     */
    @Suppress("UNCHECKED_CAST")
    val shortcutsObs: Observable<List<ShortcutItem>> = Observable.combineLatest(sources) { lists: Array<Any> ->
        lists.flatMap { it as List<ShortcutItem> }
    }.replay(1).refCount()
}
