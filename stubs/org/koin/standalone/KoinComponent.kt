// Stand-in for Koin 1.0's standalone API (org.koin:koin-core, not served by Maven Central).
package org.koin.standalone

import org.koin.core.Koin
import org.koin.dsl.module.Module

object StandAloneContext {
    private var koin: Koin? = null

    /**
     * A second call replaces the running container, unlike Koin, which throws when it is already
     * started.
     */
    fun startKoin(modules: List<Module>): Koin = Koin(modules).also { koin = it }

    fun getKoin(): Koin = koin ?: throw IllegalStateException("Koin is not started: call startKoin first")
}

interface KoinComponent {
    fun getKoin(): Koin = StandAloneContext.getKoin()
}

inline fun <reified T : Any> KoinComponent.get(): T = getKoin().koinContext.get()

inline fun <reified T : Any> KoinComponent.inject(): Lazy<T> = lazy { get<T>() }

fun KoinComponent.setProperty(key: String, value: Any) = getKoin().propertyResolver.add(key, value)
