/*
 * Part of the local stand-in server: a guest's new request from the native request form (stored with
 * the guest-assistant requests, so the request list and chat show it), and the Uniworld server
 * (path prefix "uniworld/"): the dates each excursion runs (data key "excursions": code and weekdays)
 * and the tour bookings (data key "uniworldBookings": number and confirmed).
 */
package com.zalletra.localserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalletra.localserver.LocalServer.route
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

internal fun requestRoutes() {
    route("POST", "/api/endusers/(\\d+)/requests") { call ->
        val requests = list("requests")
        val now = OffsetDateTime.now().withNano(0).toString()
        call.body.asJsonObject.deepCopy().apply {
            addProperty("id", (requests.maxOfOrNull { it.asJsonObject["id"].asLong } ?: 500) + 1)
            addProperty("endUserId", call.params[0].toLong())
            addProperty("state", "NEW")
            addProperty("createdOn", now)
            addProperty("updatedOn", now)
            add("notes", JsonArray())
            requests.add(this)
        }
    }
    val day = DateTimeFormatter.ofPattern("yyyyMMdd")
    route("GET", "/uniworld/excursions") { call ->
        val start = LocalDate.parse(call.query.getValue("start"), day)
        val end = LocalDate.parse(call.query.getValue("end"), day)
        JsonArray().apply {
            list("excursions").map { it.asJsonObject }.forEach { excursion ->
                val weekdays = excursion.getAsJsonArray("weekdays").map { it.asString }
                generateSequence(start) { it.plusDays(1) }.takeWhile { !it.isAfter(end) }
                        .filter { it.dayOfWeek.name in weekdays }
                        .forEach { date -> add(JsonObject().apply { add("code", excursion["code"]); addProperty("start", date.format(day)) }) }
            }
        }
    }
    route("GET", "/uniworld/bookings/([^/]+)") { call ->
        list("uniworldBookings").map { it.asJsonObject }.firstOrNull { it["number"].asString == call.params[0] }
    }
}
