package com.zalletra.localserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.zalletra.app.Server
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.cos
import kotlin.math.hypot

/**
 * Stands in for the app's outside servers: the app server (content sync, configuration, translations,
 * PIN and time-zone look-ups, entity settings, push tokens, group members, guests with their stays,
 * requests, notes and chat, the bill, the hub's stays, B-Guest), the Nonius check-in backend, the
 * Pestana hotel cloud, OpenWeatherMap, Uniworld, a Google Chat webhook and the data's image host.
 * Plain JDK HTTP on the loopback address and a free port; it answers from its data file (hotel.json
 * beside this file, or the file the system property `zalletra.server.data` names) and from what
 * clients sent before. Each back end has its own path prefix ("app/", "api/", ...); handlers are
 * added with [route], answers that are not JSON in PageRoutes.kt.
 */
object LocalServer {
    const val DATA_SETTING = "zalletra.server.data"

    /** The data, read from the data file at [start]; tests may change it while the server runs. */
    @Volatile
    lateinit var data: JsonObject

    var baseUrl: String? = null
        private set

    private var server: HttpServer? = null
    private val gson = Gson()

    class Call(val exchange: HttpExchange, val params: List<String>) {
        val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
        val body: JsonElement by lazy { JsonParser.parseString(exchange.requestBody.reader().readText()) }
    }

    private class Route(val method: String, val path: Regex, val answer: (Call) -> JsonElement?)

    private val routes = mutableListOf<Route>()

    /** Answers [method] requests whose path matches [path] (groups → [Call.params]); a null answer is a 404. */
    fun route(method: String, path: String, answer: (Call) -> JsonElement?) {
        routes += Route(method, Regex(path), answer)
    }

    /** The group (app id) whose members include [appId]. */
    private fun groupOf(appId: String): String? = data.getAsJsonObject("groupMembers")?.entrySet()
            ?.firstOrNull { (_, members) -> members.asJsonArray.any { it.asJsonObject["appId"].asString == appId } }?.key

    /** The app's [kind]; a member of a group shares its group's, its own keys over the group's. */
    private fun app(call: Call, kind: String): JsonElement? {
        val apps = data.getAsJsonObject("apps")
        val own = apps.getAsJsonObject(call.params[0]) ?: return null
        val shared = groupOf(call.params[0])?.let { apps.getAsJsonObject(it)?.get(kind) }
        val mine = own[kind]
        return if (shared is JsonObject && mine is JsonObject) shared.deepCopy().apply { mine.entrySet().forEach { (key, value) -> add(key, value) } }
        else mine ?: shared
    }

    init {
        for (kind in listOf("entity", "routes", "events", "configuration", "translations"))
            route("GET", "/app/apps/(\\d+)/$kind") { app(it, kind) }
        route("GET", "/app/apps/(\\d+)/places") { call ->
            app(call, "places")?.let { JsonObject().apply { add("categories", app(call, "categories")); add("places", it) } }
        }
        route("GET", "/app/pins/([^/]+)") { call ->
            data.getAsJsonObject("pins")[call.params[0]]?.let { JsonObject().apply { add("appId", it) } }
        }
        route("GET", "/app/timezone") { call ->
            val lat = call.query.getValue("lat").toDouble()
            val lon = call.query.getValue("lon").toDouble()
            data.getAsJsonArray("timeZones").map { it.asJsonObject }.minByOrNull {
                hypot(it["latitude"].asDouble - lat, (it["longitude"].asDouble - lon) * cos(Math.toRadians(lat)))
            }?.let { JsonObject().apply { add("timeZoneId", it["id"]) } }
        }
        route("GET", "/api/apps/(\\d+)/app-configuration") { app(it, "settings") }
        route("POST", "/api/push-tokens") { call ->
            val sent = call.body.asJsonObject
            val tokens = data.getAsJsonArray("pushTokens")
            tokens.removeAll { it.asJsonObject["token"] == sent["token"] }
            tokens.add(sent)
            sent
        }
        guestAssistantRoutes()
        gChatRoutes()
        settingsRoutes()
        staysRoutes()
        weatherRoutes()
        requestRoutes()
        checkinRoutes()
    }

    /** Starts the server (again reading the data file) and points the app at it; returns its base URL. */
    @Synchronized
    fun start(): String {
        stop()
        val file = File(System.getProperty(DATA_SETTING) ?: "stubs/com/zalletra/localserver/hotel.json")
        data = JsonParser.parseString(file.readText()).asJsonObject
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { exchange -> exchange.use { answer(it) } }
        http.pageContexts()
        http.start()
        server = http
        val url = "http://${http.address.address.hostAddress}:${http.address.port}/"
        baseUrl = url
        System.setProperty(Server.SETTING, url)
        return url
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (status, reply) = try {
            routes.firstNotNullOfOrNull { r ->
                r.path.matchEntire(path)?.takeIf { r.method == exchange.requestMethod }?.let { r.answer(Call(exchange, it.groupValues.drop(1))) }
            }?.let { 200 to it } ?: (404 to JsonObject().apply { addProperty("error", "Not found: $path") })
        } catch (e: Exception) {
            400 to JsonObject().apply { addProperty("error", e.toString()) }
        }
        val bytes = localImages(gson.toJson(reply)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
