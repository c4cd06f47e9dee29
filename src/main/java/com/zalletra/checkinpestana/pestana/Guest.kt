/*
 * Gson model of a guest with an optional title, membership number, phone and identity, and two
 * getters that build display names from the name parts.
 */
package com.zalletra.checkinpestana.pestana

import com.google.gson.annotations.SerializedName

data class Guest (
		@SerializedName("id") val id : Int,
		@SerializedName("title") val title : String?,
		@SerializedName("firstname") val firstname : String,
		@SerializedName("lastname") val lastname : String,
		@SerializedName("address") val address : Address,
		@SerializedName("membershipnumber") val membershipnumber : String?,
		@SerializedName("phone") val phone : String?,
		@SerializedName("identity") val identity : Identity?
) {
	val nameWithTitle: String
		get() {
			// A null or whitespace-only title is dropped, so title " Dr ", firstname "F" and
			// lastname "L" give "Dr F L", while a blank title gives "F L".
			return listOfNotNull(title?.trim()?.takeIf { it.isNotEmpty() }, firstname, lastname).joinToString(" ")
		}

	val name: String
		get() {
			// Never includes the title.
			return listOfNotNull(firstname, lastname).joinToString(" ")
		}
}
