/*
 * Serializable holder for a hub authentication reply. Every field is mutable, nullable and
 * defaults to null, so a partial reply still constructs.
 */
package com.zalletra.hub

import java.io.Serializable

data class HubAuthenticationResponse (
        var id: Long? = null,
        var tenant: String? = null,
        var mapper: PmsMapper? = null,
        var account_id: String? = null,
        var state: Long? = null,
        var room_number: String? = null,
        var old_room_number: String? = null,
        var arrival: String? = null,
        var departure: String? = null,
        var last_modified: String? = null,
        var guest: PmsGuest? = null,
        var rights: PmsRights? = null
) : Serializable
