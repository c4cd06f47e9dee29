package pt.beware.RouteCore

import bolts.Task
import com.zalletra.services.AppDatabaseHelper
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import pt.beware.RouteCore.Sync.MySightApi
import pt.beware.common.Localization
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** The hotel's synced content: sync from the app server into the local store, and reads of it. */
class RouteCore private constructor() {

    @Volatile
    private var cache = ConcurrentHashMap<String, List<Any>>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> stored(kind: String, type: Class<T>): List<T> =
            cache.getOrPut(kind) { AppDatabaseHelper.getHelper().read(kind, type) } as List<T>

    fun getPoints(): List<Point> = stored("point", Point::class.java)
    fun getCategories(): List<Category> = stored("category", Category::class.java)
    fun getRoutes(): List<Route> = stored("route", Route::class.java)
    fun getEvents(): List<Event> = stored("event", Event::class.java)

    fun getRoutePoints(route: Route): List<RoutePoint> = route.pointIds.mapNotNull { id -> getPoints().firstOrNull { it.id == id } }
            .let { points -> points.mapIndexed { i, p -> RoutePoint(p, i, i == points.lastIndex) } }

    /** Frees the content held in memory; reads load it again. */
    fun trimCache() {
        cache = ConcurrentHashMap()
    }

    /**
     * Downloads everything for the app id: entity, places with categories, routes, events,
     * configuration and translations, then replaces the stored content in one go. Nothing is
     * stored unless every download succeeds.
     */
    fun sync(): Completable {
        val api = MySightApi.Get()
        return Singles.zip(api.getEntity(), api.getPlaces(), api.getRoutes(), api.getEvents(), api.getConfiguration(), api.getTranslations()) {
            entity, places, routes, events, configuration, translations ->
            AppDatabaseHelper.getHelper().replace(mapOf(
                    "entity" to mapOf(entity.id to entity),
                    "configuration" to mapOf(configuration.entityId to configuration),
                    "category" to places.categories.associateBy { it.id },
                    "point" to places.places.associateBy { it.id },
                    "route" to routes.withIndex().associate { (i, r) -> (r.id ?: -1 - i) to r },
                    "event" to events.associateBy { it.id }), translations)
        }.ignoreElement()
                .onErrorResumeNext { Completable.error(if (it is IOException) IOException(Localization.getString(Utils.NO_INTERNET), it) else it) }
                .doOnComplete { contentChanged(true) }
    }

    /** Downloads the translations when [force] or when there are none; true when they were downloaded. */
    fun getAppTranslations(force: Boolean): Task<Boolean> = Task.callInBackground {
        if (!force && !Localization.isEmpty()) return@callInBackground false
        AppDatabaseHelper.getHelper().replace(null, MySightApi.Get().getTranslations().blockingGet())
        contentChanged(false)
        true
    }

    private fun contentChanged(all: Boolean) {
        Localization.reload()
        if (!all) return
        trimCache()
        EntityRepository.clear()
        ConfigurationManager.clear()
    }

    companion object {
        private val core = RouteCore()

        @JvmStatic
        fun getCore(): RouteCore = core
    }
}
