package com.zalletra.guest

import com.zalletra.app.EntityConfig
import com.zalletra.app.EntitySettingsStatus.EntitySettings
import com.zalletra.bill.BillIntegration
import com.zalletra.checkinbguest.CheckinBGuestIntegration
import com.zalletra.services.Configuration
import com.zalletra.services.Entity
import com.zalletra.stays.StaysIntegration
import io.reactivex.functions.Action

// The module refreshes: GuestHelper.updateModules runs these on each loaded entity configuration.

class BillAction(private val settings: EntitySettings) : Action {
    override fun run() = BillIntegration.setShortcutEnabled(settings.billShortcut)
}

/** Turns the stays shortcut on or off; the hotel's Pestana code names the hotel of a stay found on Pestana. */
class YourStaysAction(private val settings: EntitySettings, private val config: Configuration, private val entity: Entity) : Action {
    override fun run() {
        StaysIntegration.setShortcutEnabled(settings.yourStaysShortcut)
        StaysIntegration.pesId2EntityNameCache = settings.pestanaId?.let { mapOf(it to entity.name) }
    }
}

class CheckinBGuestAction(private val settings: EntitySettings) : Action {
    override fun run() = CheckinBGuestIntegration.setConfig(settings.checkinBGuestConfig)
}

// Radios, flights, Tactal and the group layout have no module in this build: nothing to refresh.

class RadiosAction(private val settings: EntitySettings) : Action {
    override fun run() = Unit
}

class FlightsAction(private val settings: EntitySettings) : Action {
    override fun run() = Unit
}

class TactalAction(private val helper: GuestHelper, private val loaded: EntityConfig.Status.Loaded) : Action {
    override fun run() = Unit
}

class GroupLayoutAction(private val loaded: EntityConfig.Status.Loaded, private val settings: EntitySettings) : Action {
    override fun run() = Unit
}
