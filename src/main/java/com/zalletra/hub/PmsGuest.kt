/*
 * Holds a guest's details as a mutable serializable record with a derived display name.
 */
package com.zalletra.hub

import java.io.Serializable

data class PmsGuest(
    // Basic Guest Information
    var title: String? = null,
    var first_name: String? = null,
    var last_name: String? = null,

    // Additional Guest Information
    var group: String? = null,
    var language: String? = null,
    var vip_status: String? = null
) : Serializable {
    /**
     * Trims each name part and drops null or blank ones, so " Ann " and null give "Ann".
     */
    val name: String
        get() = listOfNotNull(
            first_name?.trim()?.takeIf { it.isNotEmpty() },
            last_name?.trim()?.takeIf { it.isNotEmpty() }
        ).joinToString(" ")
}
