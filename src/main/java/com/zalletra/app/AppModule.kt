/*
 * Koin definitions for the app. Each single is built once, on first request, and then shared;
 * get() inside a definition resolves another definition, so EntitySettingsRepository receives the
 * Server declared above.
 */
package com.zalletra.app

import com.zalletra.changelocation.ChangeLocationInteractor
import com.zalletra.changelocation.ChangeLocationInteractorImpl
import com.zalletra.guest.INotificationDisplayer
import com.zalletra.plugins.OpenDoorAssaAbloyIntegration
import io.reactivex.Completable
import org.koin.dsl.module.module

val appModule = module {
    // Reads the lateinit build only on first request, so AppObservables.build must be set before
    // any Server is resolved.
    single { AppObservables.build.server }
    single { EntitySettingsRepository(get()) }
    single<INotificationDisplayer> { BannerNotificationDisplayer() }
    single<ChangeLocationInteractor> { ChangeLocationInteractorImpl() }
    // The Assa Abloy door-lock SDK is not part of this build (BuildConfig.doorLockAssaAbloy is off).
    single<OpenDoorAssaAbloyIntegration> {
        object : OpenDoorAssaAbloyIntegration {
            override fun refreshConfig(settings: EntitySettingsStatus.EntitySettings) = Completable.complete()
        }
    }
}
