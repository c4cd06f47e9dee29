/*
 * Models whether per-entity app settings have been loaded and, once they are, derives typed flags
 * and values from an AppConfigurationDTO. Most properties read a lazily parsed map of the
 * free-text additional configuration. The mere presence of a key turns a boolean feature on, while
 * its value supplies strings or comma-separated lists. Plain getters recompute on every access,
 * but the lazy ones are computed once per instance. TvConfig and CheckinBGuest are built from this
 * instance through their make functions.
 */
package com.zalletra.app

import com.zalletra.api.AirportDTO
import com.zalletra.api.AppConfigurationDTO
import com.zalletra.api.EntityCurrency
import com.zalletra.api.Layout
import com.zalletra.api.MultimediaContentDTO

sealed class EntitySettingsStatus {
    object NotLoaded : EntitySettingsStatus() {
        override fun toString() = "EntitySettingsStatus.NotLoaded"
    }

    data class EntitySettings(val appConfig: AppConfigurationDTO) : EntitySettingsStatus() {
        val appId: Long? get() = appConfig.id
        /**
         * True only when the layout string exactly equals the enum constant's name.
         */
        val homeScreenWithSections: Boolean get() = appConfig.layout == Layout.Sections.name
        val logo: String? get() = appConfig.logo?.url
        val authenticateWithRoom: Boolean get() = "authenticate_with_room" in additionalConfigs
        /**
         * Blank or whitespace-only values become null, so callers only see a usable value or
         * nothing.
         */
        val backendNonius: String? get() = appConfig.backendNonius?.trim()?.takeIf { it.isNotEmpty() }
        val doorlockUrl: String? get() = additionalConfigs["doorlock_url"]?.trim()?.takeIf { it.isNotEmpty() }
        val tvConfig: TvConfig get() = TvConfig.make(this)
        /**
         * Either spelling of the key enables the shortcut.
         */
        val yourStaysShortcut: Boolean get() = "your_stays" in additionalConfigs || "yourStays" in additionalConfigs
        val pestanaId: String? get() = additionalConfigs["PESID"]
        /**
         * An entry "PESID_2_APPID_12:34" yields the pair "12" to "34"; a key with no value maps to
         * null.
         */
        val yourStaysPesId2GroupMembers by lazy {
            additionalConfigs.filter { it.key.startsWith("PESID_2_APPID_") }
                .mapKeys { it.key.removePrefix("PESID_2_APPID_") }
        }
        val noVod: Boolean get() = "no_vod" in additionalConfigs
        val radiosShortcut: Boolean get() = "radios" in additionalConfigs
        val requestsRequireLogin: Boolean get() = "requests_require_login" in additionalConfigs
        val authenticateWithHub: Boolean get() = "authenticate_with_hub" in additionalConfigs
        val hasDoorLock: Boolean get() = appConfig.hasDoorLock ?: false
        val noniusTenant: String? get() = appConfig.noniusTenant
        val callReceptionOnOnboarding: Boolean get() = "onboarding_call_reception" in additionalConfigs
        val disableAR: Boolean get() = "disable_ar" in additionalConfigs
        val shortcutsWithBorder: Boolean get() = "shortcuts_with_border" in additionalConfigs
        val hideNotificationsTab: Boolean get() = "hide_notifications_tab" in additionalConfigs
        val disableMissingSimPopup: Boolean
            get() = "disable_missing_sim_popup" in additionalConfigs ||
                "disableMissingSimPopup" in additionalConfigs
        val roomIsAssignment: Boolean get() = "room_is_assignment" in additionalConfigs
        val gpNoPin: Boolean get() = "gp_no_pin" in additionalConfigs

        val entityAirports: List<AirportDTO>?
            get() {
                val entityAirports = appConfig.airports ?: return null
                val defaultAirportIata = additionalConfigs["default_airport"]?.trim()?.takeIf { it.isNotEmpty() }

                // Move the configured default airport to the front of the list
                return if (defaultAirportIata != null) {
                    val defaultIndex = entityAirports.indexOfFirst { it.iata == defaultAirportIata }
                    entityAirports.toMutableList().apply {
                        // Example: airports [A, B, C] with default C gives index 2 and the result
                        // [C, A, B]. Index 0 needs no move, and -1 (no match) keeps the original
                        // order in a copied list.
                        if (defaultIndex > 0) add(0, removeAt(defaultIndex))
                    }
                } else entityAirports
            }

        /** Wi-Fi names that require the Nonius backend */
        val backendNoniusRequiresWiFi: List<String>?
            get() = (additionalConfigs["backend_nonius_requires_wifi"]
                ?: additionalConfigs["backendNoniusRequiresWiFi"])
                .let { it?.trim()?.takeIf(String::isNotEmpty) }?.split(",")

        /** Telephony settings */
        val sipSettings: EntitySIPSettings by lazy {
            // The map holds null for a bare "sip" line, so SIP stays Disabled unless the key has a
            // value.
            val sip = additionalConfigs["sip"]
            if (sip != null) {
                EntitySIPSettings.Enabled(
                    sip = sip,
                    allowedPrefixes = additionalConfigs["sip_allowed_prefixes"]?.split(","),
                    wifisThatRequireBackendNonius = additionalConfigs["sip_wifi"]?.split(",")
                        ?: backendNoniusRequiresWiFi,
                    tcpSignalling = "sip_tcp_signalling" in additionalConfigs
                )
            } else {
                EntitySIPSettings.Disabled
            }
        }

        val checkinBGuestConfig: CheckinBGuest? get() = CheckinBGuest.make(this)
        val entityCurrency: EntityCurrency? get() = appConfig.currency
        val billShortcut: Boolean get() = "bill" in additionalConfigs

        /** Parses "key:value" / "key=value" entries separated by ';' or new lines; '#' starts a comment line */
        @PublishedApi
        internal val additionalConfigs by lazy {
            // Example: "a:1;b=x:y\nd" gives a to "1", b to "x:y" (only the first separator
            // splits), and d to null. Empty entries are dropped, a repeated key keeps its last
            // value, and a null configuration gives an empty map.
            appConfig.additionalConfigs
                ?.split(";", "\n")
                ?.filter { !it.startsWith("#") }
                ?.map { it.split(":", "=", limit = 2).mapNotNull { it.trim().takeIf(String::isNotEmpty) } }
                ?.filter { it.isNotEmpty() }
                ?.associate { it[0] to it.getOrNull(1) }
                .orEmpty()
        }

        /**
         * hasKey is true even for valueless keys, while key returns null both for missing and
         * valueless keys.
         */
        fun hasKey(key: String): Boolean = key in additionalConfigs
        fun key(key: String): String? = additionalConfigs[key]
        val weatherCities: String? get() = key("weather_cities")
        val uniworldUrl: String?
            get() = key("uniworld_url")?.let { if (it.isNotEmpty() && !it.endsWith("/")) "$it/" else it }
        val sipReception: String? get() = key("sip_reception")
        val gpWallpaper: String? get() = key("gp_wallpaper")

        fun valueListOrNull(key: String): List<String>? {
            // Returns null only when the key is absent. A present but valueless or blank key gives
            // an empty list, and "x,y" gives [x, y].
            if (key !in additionalConfigs) return null
            return additionalConfigs[key]?.trim()?.takeIf(String::isNotEmpty)
                ?.split(",")
                .orEmpty()
        }

        /**
         * listOfNotNull drops absent values such as a null appId, while the three check-mark
         * entries always appear.
         */
        override fun toString() = "EntitySettings[${listOfNotNull(
            appId,
            backendNonius,
            tvConfig,
            "DoorLock:" + if (hasDoorLock) "√" else "X",
            noniusTenant,
            "Sections:" + if (homeScreenWithSections) "√" else "X",
            logo,
            pestanaId,
            sipSettings,
            "roomIsAssignment:" + if (roomIsAssignment) "√" else "X",
        ).joinToString()}]"
    }
}
