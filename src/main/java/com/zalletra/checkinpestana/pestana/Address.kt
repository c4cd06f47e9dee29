/*
 * Gson model of a postal address, with each field read from the lowercase JSON key of the same
 * name.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class Address (
	@SerializedName("addressline") val addressline : String,
	@SerializedName("postalcode") val postalcode : String,
	@SerializedName("city") val city : String,
	@SerializedName("countrycode") val countrycode : String
)
