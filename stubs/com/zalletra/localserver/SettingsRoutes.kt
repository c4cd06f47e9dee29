/*
 * Part of the local stand-in server: the settings part's calls (the member hotels of a hotel group).
 * Groups live in LocalServer.data under "groupMembers": group app id -> its members.
 */
package com.zalletra.localserver

import com.google.gson.JsonArray
import com.zalletra.localserver.LocalServer.route

internal fun settingsRoutes() {
    // The members of the group with this app id, or of the group this app id is a member of.
    route("GET", "/app/apps/(\\d+)/members") { call ->
        val groups = LocalServer.data.getAsJsonObject("groupMembers")?.entrySet().orEmpty()
        groups.firstOrNull { it.key == call.params[0] }?.value
                ?: groups.map { it.value.asJsonArray }.firstOrNull { members ->
                    members.any { it.asJsonObject["appId"].asString == call.params[0] }
                } ?: JsonArray()
    }
}
