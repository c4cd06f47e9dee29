/*
 * Part of the local stand-in server: a Google Chat space's incoming webhook (GChat). Each post is kept in
 * LocalServer.data "googleChat" and answered as the message it made.
 */
package com.zalletra.localserver

import com.google.gson.JsonObject
import com.zalletra.localserver.LocalServer.route

internal fun gChatRoutes() {
    route("POST", "/gchat/v1/spaces/([^/]+)/messages") { call ->
        val messages = list("googleChat")
        JsonObject().apply {
            addProperty("name", "spaces/${call.params[0]}/messages/${messages.size() + 1}")
            addProperty("text", call.body.asJsonObject["text"].asString)
            messages.add(this)
        }
    }
}
