package com.zalletra.ads

import java.io.Serializable

data class Ad(val id: Int, val title: String?, val image: String?, val url: String?) : Serializable

class AdsList : ArrayList<Ad>()

/** Keeps the ads loaded per language until the entity changes. */
object AdLoader {
    val cache = java.util.concurrent.ConcurrentHashMap<String, AdsList>()

    fun clearCache() = cache.clear()
}
