// Stand-in for Koin 1.0's Android extensions (org.koin:koin-android, not served by Maven Central).
package org.koin.android.ext.android

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import org.koin.dsl.module.Module
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext

fun Application.startKoin(application: Application, modules: List<Module>) {
    StandAloneContext.startKoin(modules + module { single<Context> { application } })
}

inline fun <reified T : Any> ComponentCallbacks.inject(): Lazy<T> = lazy { StandAloneContext.getKoin().koinContext.get<T>() }
