package com.zalletra.app

/**
 * The app's back ends. The system property [SETTING], a base URL, points all of them (and every
 * other outside URL the app reads through [url]) at one other server, e.g. the local one in stubs/.
 */
enum class Server(private val appUrl: String, private val apiUrl: String, val authToken: String) {
    Prod("https://app.zalletra.example/", "https://api.zalletra.example/", "YOUR_API_TOKEN"),
    QA("https://app-qa.zalletra.example/", "https://api-qa.zalletra.example/", "YOUR_QA_API_TOKEN");

    /** Content sync (RouteCore) base URL. */
    val app: String get() = url(appUrl, "app/")

    /** REST API base URL. */
    val api: String get() = url(apiUrl, "api/")

    companion object {
        const val SETTING = "zalletra.server"

        /** [default], or [path] under the base URL the setting names. */
        @JvmStatic
        fun url(default: String, path: String): String = System.getProperty(SETTING)?.let { it.trimEnd('/') + "/" + path } ?: default
    }
}
