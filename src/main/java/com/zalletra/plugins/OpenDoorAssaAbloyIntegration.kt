/*
 * Declares one call that refreshes this integration's configuration from entity settings.
 */
package com.zalletra.plugins

import com.zalletra.app.EntitySettingsStatus
import io.reactivex.Completable

interface OpenDoorAssaAbloyIntegration {
    fun refreshConfig(settings: EntitySettingsStatus.EntitySettings): Completable
}
