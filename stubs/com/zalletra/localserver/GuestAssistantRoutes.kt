/*
 * Part of the local stand-in server: the guest-assistant calls (end users and their stays, the guest
 * requests with their notes, the concierge chat). Users, requests and messages live in LocalServer.data;
 * each answer comes from what was stored there before.
 */
package com.zalletra.localserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalletra.localserver.LocalServer.route
import java.time.OffsetDateTime
import java.util.UUID

/** The data's array [name], added empty when the data has none (the routes of the other files use it too). */
internal fun list(name: String): JsonArray = LocalServer.data.getAsJsonArray(name) ?: JsonArray().also { LocalServer.data.add(name, it) }

private fun JsonArray.byId(id: String): JsonObject? = map { it.asJsonObject }.firstOrNull { it["id"].asString == id }

private fun List<Long>.next(first: Long): Long = (maxOrNull() ?: first - 1) + 1

private fun JsonArray.ids(): List<Long> = map { it.asJsonObject["id"].asLong }

private val userFields = listOf("userId", "code", "name", "email", "telephone", "country")

internal fun guestAssistantRoutes() {
    // Registers a new guest (the same one again for a code it knows) with its first stay.
    route("POST", "/api/endusers") { call ->
        val sent = call.body.asJsonObject
        val users = list("endUsers")
        users.map { it.asJsonObject }.firstOrNull { it["code"] == sent["code"] } ?: sent.deepCopy().apply {
            val id = users.ids().next(1)
            addProperty("id", id)
            addProperty("userId", 1000 + id)
            addProperty("accessToken", UUID.randomUUID().toString())
            getAsJsonObject("session").addProperty("id", users.map { it.asJsonObject["session"].asJsonObject["id"].asLong }.next(7001))
            users.add(this)
        }
    }
    route("PUT", "/api/endusers/(\\d+)") { call ->
        list("endUsers").byId(call.params[0])?.apply {
            val sent = call.body.asJsonObject
            userFields.forEach { field -> sent[field]?.let { add(field, it) } }
        }?.deepCopy()?.apply { remove("accessToken") }
    }
    route("PUT", "/api/endusers/(\\d+)/stay") { call ->
        list("endUsers").byId(call.params[0])?.let { user ->
            val stay = call.body.asJsonObject
            user.getAsJsonObject("session").apply { stay.entrySet().forEach { (key, value) -> add(key, value) } }
        }
    }
    route("GET", "/api/endusers/(\\d+)/requests") { call ->
        JsonArray().apply { list("requests").filter { it.asJsonObject["endUserId"].asString == call.params[0] }.forEach { add(it) } }
    }
    route("GET", "/api/requests/(\\d+)") { call -> list("requests").byId(call.params[0]) }
    route("POST", "/api/requests/(\\d+)/notes") { call ->
        list("requests").byId(call.params[0])?.let { request ->
            val notes = request.getAsJsonArray("notes")
            JsonObject().apply {
                addProperty("id", list("requests").flatMap { it.asJsonObject.getAsJsonArray("notes").ids() }.next(9001))
                add("text", call.body.asJsonObject["text"])
                addProperty("sentByUser", true)
                addProperty("createdOn", OffsetDateTime.now().withNano(0).toString())
                notes.add(this)
            }
        }
    }
    route("POST", "/api/requests/(\\d+)/cancel") { call ->
        list("requests").byId(call.params[0])?.apply {
            addProperty("state", "CANCELLED")
            addProperty("updatedOn", OffsetDateTime.now().withNano(0).toString())
        }
    }
    route("GET", "/api/endusers/(\\d+)/chat") { call ->
        JsonArray().apply { list("chat").filter { it.asJsonObject["endUserId"].asString == call.params[0] }.forEach { add(it) } }
    }
    // Keeps the guest's message, answered as stored.
    route("POST", "/api/endusers/(\\d+)/chat") { call ->
        JsonObject().apply {
            addProperty("id", list("chat").ids().next(3001))
            addProperty("endUserId", call.params[0].toLong())
            add("message", call.body.asJsonObject["message"])
            addProperty("fromUser", true)
            addProperty("createdOn", OffsetDateTime.now().withNano(0).toString())
            list("chat").add(this)
        }
    }
}
