/*
 * Koin wiring for the TV remote, and an object that gives code outside Koin the injected
 * Analytics.
 */
package com.zalletra.tv

import com.zalletra.common.Analytics
import com.zalletra.plugins.TvRemoteIntegration
import org.koin.dsl.module.module
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

val tvRemoteKoinModule = module {
    single<TvRemoteIntegration> { TvRemoteIntegrationImplementation() }
}

object TvAnalytics : KoinComponent {
    val analytics: Analytics by inject()
}
