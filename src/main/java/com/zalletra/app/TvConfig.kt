package com.zalletra.app

/** TV control: on when the entity has TV and a Nonius backend to reach it. */
sealed class TvConfig {
    abstract val canAccessTvControl: Boolean

    data class Enabled(val backendNonius: String, val noniusTenant: String?) : TvConfig() {
        override val canAccessTvControl get() = true
    }

    object Disabled : TvConfig() {
        override val canAccessTvControl get() = false
        override fun toString() = "TvConfig.Disabled"
    }

    companion object {
        fun make(settings: EntitySettingsStatus.EntitySettings): TvConfig {
            val backend = settings.backendNonius
            return if (settings.appConfig.hasTv == true && backend != null) Enabled(backend, settings.noniusTenant) else Disabled
        }
    }
}
