package com.zalletra.app

/** B-Guest online check-in of the entity, on when additionalConfigs holds "bguest_tenant". */
data class CheckinBGuest(val tenantId: String) {
    companion object {
        fun make(settings: EntitySettingsStatus.EntitySettings): CheckinBGuest? =
            settings.key("bguest_tenant")?.let(::CheckinBGuest)
    }
}
