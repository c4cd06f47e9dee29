package com.zalletra.stays

/** The "your stays" module's shared state. */
object StaysIntegration {
    /** Pestana hotel code (PESID) -> the hotel's name, for the hotels the app supports; null until the configuration gives it. */
    var pesId2EntityNameCache: Map<String, String>? = null
}
