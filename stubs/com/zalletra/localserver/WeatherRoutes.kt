/*
 * Part of the local stand-in server: OpenWeatherMap's current weather and daily forecast
 * (path prefix "openweathermap/data/2.5/"), by coordinates (the nearest city of the data) or by city
 * name ("q", with an optional ",country"). The data key "weather" holds each city's readings in
 * metric units; imperial answers are converted. Times are "now" and the days that follow.
 */
package com.zalletra.localserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zalletra.localserver.LocalServer.route
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.cos
import kotlin.math.hypot

private fun cities() = LocalServer.data.getAsJsonArray("weather").map { it.asJsonObject }

private fun city(call: LocalServer.Call): JsonObject? = call.query["q"]?.let { q ->
    cities().firstOrNull { it["name"].asString.equals(q.substringBefore(",").trim(), ignoreCase = true) }
} ?: run {
    val lat = call.query["lat"]?.toDouble() ?: return null
    val lon = call.query["lon"]?.toDouble() ?: return null
    cities().minByOrNull { hypot(it["lat"].asDouble - lat, (it["lon"].asDouble - lon) * cos(Math.toRadians(lat))) }
}

private fun LocalServer.Call.imperial() = query["units"].equals("imperial", ignoreCase = true)

/**
 * With no units parameter this stub answers in Celsius and metres per second, unlike
 * OpenWeatherMap, which answers in Kelvin unless units is metric or imperial.
 */
private fun LocalServer.Call.temp(celsius: Double) = if (imperial()) celsius * 9 / 5 + 32 else celsius

private fun weatherArray(sky: JsonObject) = JsonArray().apply {
    add(JsonObject().apply { add("main", sky["main"]); add("icon", sky["icon"]) })
}

private fun coord(city: JsonObject) = JsonObject().apply { add("lat", city["lat"]); add("lon", city["lon"]) }

internal fun weatherRoutes() {
    route("GET", "/openweathermap/data/2.5/weather") { call ->
        city(call)?.let { city ->
            val now = city.getAsJsonObject("current")
            // The answer carries only these fields, unlike OpenWeatherMap's current weather, which
            // also has fields such as id, sys and cod.
            JsonObject().apply {
                add("coord", coord(city))
                add("name", city["name"])
                addProperty("dt", System.currentTimeMillis() / 1000)
                add("main", JsonObject().apply {
                    addProperty("temp", call.temp(now["temp"].asDouble))
                    addProperty("temp_min", call.temp(now["min"].asDouble))
                    addProperty("temp_max", call.temp(now["max"].asDouble))
                    add("humidity", now["humidity"])
                })
                add("weather", weatherArray(now))
                // m/s for metric, miles per hour for imperial.
                add("wind", JsonObject().apply { addProperty("speed", now["wind"].asDouble * if (call.imperial()) 2.23694 else 1.0) })
            }
        }
    }
    route("GET", "/openweathermap/data/2.5/forecast/daily") { call ->
        city(call)?.let { city ->
            val count = call.query["cnt"]?.toInt() ?: 7
            val today = LocalDate.now(ZoneOffset.UTC)
            JsonObject().apply {
                add("city", JsonObject().apply { add("name", city["name"]); add("coord", coord(city)) })
                // Each day holds only dt, a min and max temperature and a main and icon weather
                // entry, fewer fields than OpenWeatherMap's daily forecast gives.
                add("list", JsonArray().apply {
                    city.getAsJsonArray("daily").take(count).forEachIndexed { i, element ->
                        val day = element.asJsonObject
                        add(JsonObject().apply {
                            addProperty("dt", today.plusDays(i.toLong()).atTime(12, 0).toEpochSecond(ZoneOffset.UTC))
                            add("temp", JsonObject().apply {
                                addProperty("min", call.temp(day["min"].asDouble))
                                addProperty("max", call.temp(day["max"].asDouble))
                            })
                            add("weather", weatherArray(day))
                        })
                    }
                })
            }
        }
    }
}
