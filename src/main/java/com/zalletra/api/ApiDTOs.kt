/*
 * Gson models of the API's JSON. Each field is read from the key named in @SerializedName and is
 * nullable, so it holds null when that key is null or absent. Layout has Sections as its only
 * value.
 */
package com.zalletra.api

import com.google.gson.annotations.SerializedName

enum class Layout { Sections }

data class MultimediaContentDTO(@SerializedName("url") val url: String?)

data class AirportDTO(@SerializedName("iata") val iata: String?)

data class EntityCurrency(@SerializedName("code") val code: String?)

data class ChatUserDTO(@SerializedName("id") val id: Long?)

data class EntityDTO(@SerializedName("id") val id: Long?)

data class ApplicationDTO(@SerializedName("id") val id: Long?)

data class GeoPointDTO(@SerializedName("latitude") val latitude: Double?, @SerializedName("longitude") val longitude: Double?)

data class ChatUserDTOSimple(@SerializedName("id") val id: Long?)

data class EntityDTOSimple(@SerializedName("id") val id: Long?)

data class ApplicationDTOSimple(@SerializedName("id") val id: Long?)
