/*
 * Holds which entity the app is set up for and whether its settings have loaded. The app id lives
 * in preferences. A BehaviorSubject replays the current Status and is seeded from preferences on
 * first subscription. setNewAppId and removeConfig push NotLoaded or NotConfigured. load fetches
 * the settings through EntitySettingsRepository, joins them with the entity and configuration
 * already synced, and pushes Loaded or Failed.
 */
package com.zalletra.app

import com.renleren.common.CFApp
import com.zalletra.api.AppConfigurationDTO
import com.zalletra.services.Configuration
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import com.zalletra.services.EntityRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.koin.standalone.StandAloneContext
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import java.util.concurrent.TimeUnit

/** Loads an entity's settings from the app's REST API. */
class EntitySettingsRepository(server: Server) {
    private interface Api {
        @GET("apps/{appId}/app-configuration")
        fun appConfiguration(@Path("appId") appId: Long): Single<AppConfigurationDTO>
    }

    /**
     * Calls are subscribed on the io scheduler and decoded with Gson; Retrofit rejects a
     * server.api base URL whose path does not end in a slash.
     */
    private val api = Retrofit.Builder().baseUrl(server.api)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .build().create(Api::class.java)

    fun load(appId: Long): Single<EntitySettingsStatus.EntitySettings> = api.appConfiguration(appId).map { EntitySettingsStatus.EntitySettings(it) }
}

/**
 * The current entity (hotel): its app id, kept across starts, and once loaded its settings, entity
 * and configuration, as one replayed status.
 */
object EntityConfig {
    const val TAG = "EntityConfig"
    private const val APP_ID = "entity_config_app_id"

    /**
     * HasAppId groups every state that knows an app id; NotConfigured is the only state without
     * one.
     */
    sealed class Status {
        object NotConfigured : Status() {
            override fun toString() = "NotConfigured"
        }

        abstract class HasAppId(val appId: Long) : Status()

        /** An app id whose content and settings are not loaded yet. */
        class NotLoaded(appId: Long) : HasAppId(appId) {
            override fun toString() = "NotLoaded($appId)"
        }

        class Failed(appId: Long, val error: Throwable) : HasAppId(appId) {
            override fun toString() = "Failed($appId, $error)"
        }

        class Loaded(appId: Long, val settings: EntitySettingsStatus.EntitySettings, val entity: Entity, val config: Configuration) : HasAppId(appId) {
            override fun toString() = "Loaded($appId, ${entity.name})"
        }
    }

    private val prefs get() = CFApp.appPreferences

    /**
     * -1 marks that no id is stored, and any negative value reads as null; 0 is a valid id.
     */
    @get:JvmName("appIdValue")
    val appId: Long?
        get() = prefs.getLong(APP_ID, -1).takeIf { it >= 0 }

    fun getAppId(): Long? = appId

    private val subject = BehaviorSubject.create<Status>()

    private fun initial(): Status = appId?.let { Status.NotLoaded(it) } ?: Status.NotConfigured

    val status: Observable<Status> = Observable.defer {
        // Seeding here rather than at creation means the first subscriber sees the preferences of
        // that moment; later subscribers get the latest pushed status.
        if (!subject.hasValue()) subject.onNext(initial())
        subject
    }

    /** Loaded statuses, delivered off the caller's thread. */
    val loadedStatus: Observable<Status.Loaded> = status.ofType(Status.Loaded::class.java).observeOn(Schedulers.io())

    val entityId: Long? get() = (subject.value as? Status.Loaded)?.entity?.id?.toLong()

    /** The first status of type [T] within a second; null when none comes. */
    inline fun <reified T : Status> getBlockingGet(): T? =
            status.ofType(T::class.java).firstElement().timeout(1, TimeUnit.SECONDS).onErrorComplete().blockingGet()

    fun removeConfig() {
        prefs.edit().remove(APP_ID).apply()
        subject.onNext(Status.NotConfigured)
    }

    /**
     * The preference is written before the status is pushed, so a subscriber reacting to NotLoaded
     * already reads the new id from appId.
     */
    fun setNewAppId(appId: Int) {
        prefs.edit().putLong(APP_ID, appId.toLong()).apply()
        subject.onNext(Status.NotLoaded(appId.toLong()))
    }

    /** Loads the settings of the current app id and joins them to the synced entity and configuration. */
    fun load(): Single<Status> = Single.defer {
        // With no stored id nothing is fetched, and NotConfigured is pushed through doOnSuccess.
        val appId = appId ?: return@defer Single.just<Status>(Status.NotConfigured)
        // If the entity or the configuration is not yet synced, error() throws inside map, and
        // onErrorReturn turns that, like a network failure, into Failed for this app id.
        StandAloneContext.getKoin().koinContext.get<EntitySettingsRepository>().load(appId).map<Status> { settings ->
            Status.Loaded(appId,
                    settings,
                    EntityRepository.getEntity() ?: error("The entity of app $appId is not synced"),
                    ConfigurationManager.getConfiguration() ?: error("The configuration of app $appId is not synced"))
        }.onErrorReturn { Status.Failed(appId, it) }
    }.doOnSuccess { subject.onNext(it) }
}
