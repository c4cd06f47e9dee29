// Stand-in for Koin 1.0's container (org.koin:koin-core, not served by Maven Central).
package org.koin.core

import org.koin.core.instance.InstanceRegistry
import org.koin.core.instance.InstanceRequest
import org.koin.core.parameter.emptyParameterDefinition
import org.koin.dsl.module.Module
import java.util.concurrent.ConcurrentHashMap

class Koin(modules: List<Module>) {
    val koinContext = KoinContext(modules)
    val propertyResolver = PropertyResolver()
}

class KoinContext(modules: List<Module>) {
    val instanceRegistry = InstanceRegistry(this, modules.flatMap { it.definitions })

    /**
     * Lookup is by type alone with an empty name and no parameters, unlike Koin's get, which also
     * takes a name and parameters.
     */
    inline fun <reified T : Any> get(): T =
            instanceRegistry.resolve(InstanceRequest("", T::class, null, emptyParameterDefinition()))
}

class PropertyResolver {
    private val properties = ConcurrentHashMap<String, Any>()

    fun add(key: String, value: Any) {
        properties[key] = value
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String): T? = properties[key] as T?

    fun delete(key: String) {
        properties.remove(key)
    }
}
