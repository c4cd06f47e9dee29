/*
 * Exposes the app server's content downloads as deferred RxJava Singles, and the pin lookup as a
 * Bolts Task. One shared instance holds the base URL and the app id, and the Retrofit client is
 * built lazily from that URL. Because each call wraps calls() in Single.defer, the client and
 * appId are read when the Single is subscribed, not when it is created. setUrl drops the built
 * client, so the next subscription rebuilds it against the new URL. Gson parses the responses into
 * the nested answer classes or the shared model types.
 */
package pt.beware.RouteCore.Sync

import bolts.Task
import com.renleren.common.utils.CFLocation
import com.zalletra.entity.EntityMember
import com.zalletra.services.Configuration
import com.zalletra.services.Entity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import pt.beware.RouteCore.Category
import pt.beware.RouteCore.Event
import pt.beware.RouteCore.Point
import pt.beware.RouteCore.Route
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The app server's content calls, for the app id set with [setAppId], at the base URL set with [setUrl]. */
class MySightApi private constructor() {

    /**
     * The places answer bundles the categories and the places in one response.
     */
    class Places(val categories: List<Category> = emptyList(), val places: List<Point> = emptyList())
    class PinAnswer(val appId: Int = 0)
    class TimeZoneAnswer(val timeZoneId: String = "")
    /**
     * latitude and longitude are both nullable, and getMembers makes a location only when both are
     * present.
     */
    class MemberAnswer(val entityName: String = "", val multimedia: String? = null, val latitude: Double? = null,
                       val longitude: Double? = null, val appId: Int = 0)

    private interface Calls {
        @GET("apps/{appId}/entity") fun entity(@Path("appId") appId: Int): Single<Entity>
        @GET("apps/{appId}/places") fun places(@Path("appId") appId: Int): Single<Places>
        @GET("apps/{appId}/routes") fun routes(@Path("appId") appId: Int): Single<List<Route>>
        @GET("apps/{appId}/events") fun events(@Path("appId") appId: Int): Single<List<Event>>
        @GET("apps/{appId}/configuration") fun configuration(@Path("appId") appId: Int): Single<Configuration>
        @GET("apps/{appId}/translations") fun translations(@Path("appId") appId: Int): Single<Map<String, Map<String, String>>>
        @GET("pins/{pin}") fun pin(@Path("pin") pin: String): Single<PinAnswer>
        @GET("apps/{appId}/members") fun members(@Path("appId") appId: Int): Single<List<MemberAnswer>>
        @GET("timezone") fun timeZone(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<TimeZoneAnswer>
    }

    var url: String? = null
        private set
    var appId: Int = 0
        private set
    /**
     * calls stays null until the first request and again after each setUrl; calls() fills it.
     */
    private var calls: Calls? = null

    @Synchronized
    fun setUrl(url: String) {
        this.url = url
        calls = null
    }

    fun setAppId(appId: Int) {
        this.appId = appId
    }

    /**
     * This is synchronized together with setUrl, so a URL change cannot interleave with a build.
     * It throws IllegalStateException when a request comes before any URL is set. The adapter
     * factory subscribes every call on Schedulers.io().
     */
    @Synchronized
    private fun calls(): Calls = calls ?: Retrofit.Builder()
            .baseUrl(url ?: throw IllegalStateException("MySightApi: no URL set"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(Calls::class.java).also { calls = it }

    fun getEntity(): Single<Entity> = Single.defer { calls().entity(appId) }
    fun getPlaces(): Single<Places> = Single.defer { calls().places(appId) }
    fun getRoutes(): Single<List<Route>> = Single.defer { calls().routes(appId) }
    fun getEvents(): Single<List<Event>> = Single.defer { calls().events(appId) }
    fun getConfiguration(): Single<Configuration> = Single.defer { calls().configuration(appId) }

    /** Language code → key → text. */
    fun getTranslations(): Single<Map<String, Map<String, String>>> = Single.defer { calls().translations(appId) }

    /**
     * The request blocks the background thread and yields the app id the pin maps to. An error
     * faults the Task.
     */
    fun getPin(pin: String): Task<Int> = Task.callInBackground { calls().pin(pin).blockingGet().appId }

    /** The member hotels of the app id's group. */
    fun getMembers(): Single<List<EntityMember>> = Single.defer { calls().members(appId) }.map { members ->
        members.map { EntityMember(it.entityName, it.multimedia, if (it.latitude != null && it.longitude != null) CFLocation(it.latitude, it.longitude) else null, it.appId) }
    }

    /**
     * Asks for the time zone of a coordinate and keeps only its id.
     */
    fun getTimeZone(lat: Double, lon: Double): Single<String> = Single.defer { calls().timeZone(lat, lon) }.map { it.timeZoneId }

    companion object {
        private val instance = MySightApi()

        @JvmStatic
        fun Get(): MySightApi = instance
    }
}
