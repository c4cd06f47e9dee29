/*
 * Holds the entity's SIP settings as one of two states: Enabled, carrying its values and flags, or
 * the single Disabled object.
 */
package com.zalletra.app

sealed class EntitySIPSettings {
    data class Enabled(
        val sip: String,
        val allowedPrefixes: List<String>?,
        val wifisThatRequireBackendNonius: List<String>?,
        val tcpSignalling: Boolean
    ) : EntitySIPSettings()

    object Disabled : EntitySIPSettings() {
        override fun toString() = "EntitySIPSettings.Disabled"
    }
}
