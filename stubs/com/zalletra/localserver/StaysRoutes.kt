/*
 * Part of the local stand-in server: the guest's bill (app server, in-stay/billing). Bills live in
 * LocalServer.data "bills" (one per guest account and hotel); the guest is known by the bearer
 * token the app server gave at registration, and a call without an account id takes the one the
 * guest sent with its last stay update.
 */
package com.zalletra.localserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalletra.localserver.LocalServer.route
import java.math.BigDecimal

internal fun staysRoutes() {
    route("GET", "/api/in-stay/billing") { call ->
        val token = call.exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = LocalServer.data.getAsJsonArray("endUsers")?.map { it.asJsonObject }
                ?.firstOrNull { it["id"].asString == call.query["ChatUserId"] && it["accessToken"]?.asString == token }
                ?: return@route null
        val account = call.query["GuestAccountId"].orEmpty().ifEmpty { user.getAsJsonObject("session")?.get("pmsAccountId")?.asString.orEmpty() }
        val entityId = call.query["EntityId"]
        val bill = LocalServer.data.getAsJsonArray("bills").map { it.asJsonObject }.firstOrNull {
            (entityId == null || it["hospitality"].asString == entityId) &&
                    if (account.isNotEmpty()) it["guestAccountId"].asString == account else it["room"].asString == call.query["Room"]
        } ?: return@route null
        val items = bill.getAsJsonArray("items").map { it.asJsonObject }
        JsonObject().apply {
            add("id", bill["id"])
            add("guestAccountId", bill["guestAccountId"])
            add("room", bill["room"])
            add("items", JsonArray().apply { items.forEach { add(it) } })
            addProperty("balance", items.fold(BigDecimal.ZERO) { sum, item -> sum + BigDecimal(item["amount"].asString) }.toPlainString())
            items.maxOfOrNull { it["date"].asString }?.let { addProperty("lastUpdatedOn", it) }
        }
    }
}
