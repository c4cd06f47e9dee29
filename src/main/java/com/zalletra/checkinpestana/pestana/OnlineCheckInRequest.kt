/*
 * Gson request body that pairs a hotel and a number with the full guest record and optional
 * comments.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class OnlineCheckInRequest (
	@SerializedName("hotel") val hotel: String,
	@SerializedName("number") val number : String,
	@SerializedName("guest") val guest : Guest,
	@SerializedName("comments") val comments : String?
)
