package pt.beware.RouteCore

import bolts.Task
import java.util.concurrent.Executor

/** A place of the hotel's content, as synced from the app server. */
open class Point(
        val id: Int = 0,
        val name: String? = null,
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        val categoryId: Int? = null,
        val isTop: Boolean = false,
        val rating: Float? = null,
        val ratingCount: Int = 0,
        val gallery: List<String> = emptyList(),
        val description: String? = null,
        override val requestURL: String? = null,
        override val requestTypeId: Int? = null
) : Requestable {

    /** Metres from the device when last measured; -1 when not measured. */
    @Transient
    var lastDistance: Float = -1f

    fun getFirstGalleryUrlTask(executor: Executor): Task<String?> = Task.call({ gallery.firstOrNull() }, executor)

    /** Null when the place has no ratings. */
    fun getRatingsTask(executor: Executor): Task<Ratings?> = Task.call({ rating?.let { Ratings(it, ratingCount) } }, executor)
}

/** A stop of a route: [stopNumber] counts from 0. */
class RoutePoint(p: Point, val stopNumber: Int, val isLast: Boolean) : Point(p.id, p.name, p.latitude, p.longitude,
        p.categoryId, p.isTop, p.rating, p.ratingCount, p.gallery, p.description, p.requestURL, p.requestTypeId)

data class Ratings(val average: Float, val count: Int)

class Category(val id: Int = 0, val code: String = "", val name: String? = null)

/** A collection of places in visiting order. */
class Route(val id: Int? = null, val name: String? = null, val description: String? = null, val pointIds: List<Int> = emptyList())

/** An event at the hotel or around it; dates are ISO-8601 texts. */
class Event(val id: Int = 0, val name: String? = null, val description: String? = null, val start: String? = null,
            val end: String? = null, val pointId: Int? = null, val imageUrl: String? = null)
