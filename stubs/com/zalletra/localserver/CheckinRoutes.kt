/*
 * Part of the local stand-in server: the check-in back ends. The Nonius check-in backend
 * (nonius/HTML5/server/...), the app server's hub pre-stay look-up (api/pre-stay/stay), the Pestana
 * hotel cloud (pestana/...) and B-Guest (api/bguest/reservation). Stays come from the data's
 * "reservations" (one stay per guest, with its hub state and check-in and check-out times), Pestana
 * members and reservations from "pestana"; Pestana online check-ins are written back into that data.
 */
package com.zalletra.localserver

import com.google.gson.JsonArray

import com.google.gson.JsonObject
import com.zalletra.localserver.LocalServer.route
import java.security.MessageDigest

private fun hex(algorithm: String, text: String) =
    MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

private fun reservations(): List<JsonObject> = LocalServer.data.getAsJsonArray("reservations")?.map { it.asJsonObject }.orEmpty()

private fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

private fun JsonObject.guests(): List<JsonObject> = getAsJsonArray("guests").map { it.asJsonObject }

/** The stays whose booking (or room) and guest last name match. */
private fun findStays(booking: String?, room: String?, lastName: String?): List<JsonObject> = reservations().filter { r ->
    (if (!room.isNullOrEmpty()) r.str("room") == room else r.str("booking") == booking) &&
        r.guests().any { it.str("last_name").equals(lastName?.trim(), true) }
}

/** One hub stay (HubAuthenticationResponse) per guest of the reservation. */
private fun hubStays(r: JsonObject): List<JsonObject> = r.guests().mapIndexed { i, g ->
    JsonObject().apply {
        addProperty("id", r["id"].asLong * 100 + i)
        addProperty("tenant", r.str("tenant"))
        add("mapper", JsonObject().apply { addProperty("booking", r.str("booking")) })
        addProperty("account_id", r.str("account_id"))
        add("state", r["state"])
        addProperty("room_number", r.str("room"))
        addProperty("arrival", r.str("arrival"))
        addProperty("departure", r.str("departure"))
        add("guest", g.deepCopy())
    }
}

private fun pestana(): JsonObject = LocalServer.data.getAsJsonObject("pestana")

private fun pestanaReservations(): List<JsonObject> = pestana().getAsJsonArray("reservations").map { it.asJsonObject }

private fun status(ok: Boolean, message: String? = null) = JsonObject().apply {
    addProperty("cod", if (ok) "OK" else "KO")
    message?.let { addProperty("message", it) }
}

private fun reservationsReply(found: List<JsonObject>) = JsonObject().apply {
    add("status", status(found.isNotEmpty(), if (found.isEmpty()) "No reservations" else null))
    add("reservations", JsonArray().apply { found.forEach { add(it) } })
}

internal fun checkinRoutes() {
    // Nonius login: the hash must be MD5(room&mac&timestamp&lastname&key); answers the booking and room, or {} when none.
    route("GET", "/nonius/HTML5/server/authentication.php") { call ->
        val q = call.query
        val expected = hex("MD5", listOf(q["room"].orEmpty(), q["mac"].orEmpty(), q["timestamp"].orEmpty(), q["lastname"].orEmpty(), "HASH_KEY_PLACEHOLDER").joinToString("&"))
        require(q["hash"] == expected) { "Bad hash" }
        val stay = findStays(q["reservation_nr"], q["room"], q["lastname"]).firstOrNull()
        JsonObject().apply { stay?.let { addProperty("reservation_nr", it.str("booking")); addProperty("room", it.str("room")) } }
    }
    route("GET", "/nonius/HTML5/server/get_room_info.php") { call ->
        reservations().firstOrNull { it.str("booking") == call.query["reserve_pin_number"] }?.let { r ->
            val g = r.guests().first()
            JsonObject().apply {
                addProperty("room", r.str("room"))
                addProperty("guest_name", g.str("last_name"))
                addProperty("reservation_nr", r.str("booking"))
                addProperty("guest_language", g.str("language"))
                addProperty("guest_title", g.str("title"))
                addProperty("arrival_date", r.str("arrival"))
                addProperty("departure_date", r.str("departure"))
            }
        }
    }
    // Hub pre-stay: the hash must be SHA-256(entityId + room or reservation + lastName + secret + salt); 401 otherwise.
    route("GET", "/api/pre-stay/stay") { call ->
        val q = call.query
        val key = q["room"]?.takeIf { it.isNotEmpty() } ?: q["reservation"].orEmpty()
        val expected = hex("SHA-256", q["entityId"].orEmpty() + key + q["lastName"].orEmpty() + "SHARED_SECRET_PLACEHOLDER" + q["salt"].orEmpty())
        require(q["hash"] == expected) { "Bad hash" }
        JsonArray().apply {
            findStays(q["reservation"], q["room"], q["lastName"]).filter { it.str("entityId") == null || it.str("entityId") == q["entityId"] }
                .flatMap { hubStays(it) }.forEach { add(it) }
        }
    }
    // B-Guest: the reservation with that number and guest last name; a blank periodEnd while it has no departure.
    route("GET", "/api/bguest/reservation") { call ->
        val q = call.query
        findStays(q["reservationNumber"], null, q["lastName"]).firstOrNull()?.let { r ->
            val g = r.guests().first { it.str("last_name").equals(q["lastName"], true) }
            JsonObject().apply {
                add("reservation", JsonObject().apply {
                    addProperty("periodStart", "${r.str("arrival")}T${r.str("arrival_time")}:00Z")
                    addProperty("periodEnd", r.str("departure")?.let { "${it}T${r.str("departure_time")}:00Z" }.orEmpty())
                    addProperty("name", r.str("booking"))
                    addProperty("room", r.str("room"))
                    addProperty("lastName", g.str("last_name"))
                })
            }
        }
    }
    route("POST", "/pestana/Membership/Login") { call ->
        val sent = call.body.asJsonObject
        val member = pestana().getAsJsonArray("members").map { it.asJsonObject }.firstOrNull { m ->
            (m.str("email").equals(sent.str("login"), true) || m.getAsJsonObject("profile").str("membershipnumber") == sent.str("login")) &&
                m.str("password") == sent.str("password")
        }
        JsonObject().apply {
            add("status", status(member != null, if (member == null) "Invalid credentials" else null))
            member?.let { add("profile", it["profile"]) }
        }
    }
    route("POST", "/pestana/Reservation/SearchReservationByMembershipNumber") { call ->
        val sent = call.body.asJsonObject
        reservationsReply(pestanaReservations().filter {
            it.str("hotelcode") == sent.str("hotelcode") && it.getAsJsonObject("guest").str("membershipnumber") == sent.str("membershipnumber")
        })
    }
    route("POST", "/pestana/Reservation/SearchReservationByConfirmationNumber") { call ->
        val sent = call.body.asJsonObject
        reservationsReply(pestanaReservations().filter {
            it.str("confirmationnumber") == sent.str("confirmationnumber") &&
                it.getAsJsonObject("guest").str("lastname").equals(sent.str("surname"), true) &&
                (sent.str("hotelcode").isNullOrEmpty() || it.str("hotelcode") == sent.str("hotelcode"))
        })
    }
    route("POST", "/pestana/Reservation/CheckReservationStatus") { call ->
        reservationsReply(pestanaReservations().filter { it.str("confirmationnumber") == call.body.asJsonObject.str("confirmationnumber") })
    }
    // Online check-in: the reservation must be ready; it becomes CHECKED_IN with the guest's data and gets its room.
    route("POST", "/pestana/CheckIn/OnlineCheckIn") { call ->
        val sent = call.body.asJsonObject
        val r = pestanaReservations().firstOrNull { it.str("confirmationnumber") == sent.str("number") && it.str("hotelcode") == sent.str("hotel") }
        JsonObject().apply {
            if (r == null || r.str("stage") != "CHECKIN_READY") add("status", status(false, "Reservation not ready for check-in"))
            else {
                r.addProperty("stage", "CHECKED_IN")
                r.add("guest", sent["guest"])
                sent.str("comments")?.let { r.addProperty("comments", it) }
                add("status", status(true))
                addProperty("roomnumber", r.str("roomnumber"))
            }
        }
    }
}

