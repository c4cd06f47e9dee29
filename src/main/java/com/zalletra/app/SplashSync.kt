package com.zalletra.app

import com.zalletra.common.Registry
import io.reactivex.Single
import pt.beware.RouteCore.RouteCore
import java.util.Date

/** The start's content sync: skipped when a recent one succeeded and the entity is loaded. */
object SplashSync {
    fun canSkipSync(): Boolean = Registry.syncOk && EntityConfig.status.blockingFirst() is EntityConfig.Status.Loaded

    fun canSkipSyncSingle(): Single<Boolean> = Single.fromCallable { canSkipSync() }

    /** Syncs the hotel's content, configuration and translations, then loads the entity's settings. */
    fun sync(): Single<EntityConfig.Status> = RouteCore.getCore().sync()
            .doOnComplete { Registry.lastSuccessfulSync = Date() }
            .andThen(EntityConfig.load())
}
