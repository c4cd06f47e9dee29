/*
 * Declares a configuration refresh from entity settings and a stream of an optional shortcut,
 * which ShortcutHelper turns into zero or one home tile.
 */
package com.zalletra.plugins

import com.renleren.common.extensions.Optional
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.common.ShortcutItem
import io.reactivex.Completable
import io.reactivex.Observable

interface TvRemoteIntegration {
    fun refreshConfig(entitySettings: EntitySettingsStatus.EntitySettings): Completable
    val shortcutObservable: Observable<Optional<ShortcutItem>>
}
