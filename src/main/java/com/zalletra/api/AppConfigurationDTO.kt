/*
 * Holds one application configuration as read from JSON by Gson, which matches each field to its
 * @SerializedName key. Every field is nullable, so a key missing from the JSON leaves that field
 * null.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

/**
 * Being a data class gives it value equality, copy and componentN based on all thirteen fields.
 */
data class AppConfigurationDTO(
        @SerializedName("id") val id: Long?,
        @SerializedName("layout") val layout: String?,
        @SerializedName("logo") val logo: MultimediaContentDTO?,
        @SerializedName("additionalConfigs") val additionalConfigs: String?,
        @SerializedName("airports") val airports: List<AirportDTO>?,
        @SerializedName("timezone") val timezone: String?,
        @SerializedName("backendNonius") val backendNonius: String?,
        @SerializedName("hasTv") val hasTv: Boolean?,
        @SerializedName("noniusTenant") val noniusTenant: String?,
        @SerializedName("hasDoorLock") val hasDoorLock: Boolean?,
        @SerializedName("useLocationAirport") val useLocationAirport: Boolean?,
        @SerializedName("overrideGroupSettings") val overrideGroupSettings: Boolean?,
        @SerializedName("currency") val currency: EntityCurrency?
)
