// Stand-in for Koin 1.0's instance registry (org.koin:koin-core, not served by Maven Central).
package org.koin.core.instance

import org.koin.core.KoinContext
import org.koin.core.parameter.ParameterDefinition
import org.koin.dsl.module.BeanDefinition
import kotlin.reflect.KClass

class InstanceRequest(val name: String, val clazz: KClass<*>, val scope: Any?, val parameters: ParameterDefinition)

class InstanceRegistry(private val context: KoinContext, definitions: List<BeanDefinition<*>>) {
    private val definitions = definitions.associateBy { it.clazz }
    private val singles = HashMap<KClass<*>, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> resolve(request: InstanceRequest): T {
        // Definitions are matched by class only, ignoring the request's name, scope and
        // parameters, and a missing one throws IllegalStateException rather than Koin's
        // NoBeanDefFoundException.
        val definition = definitions[request.clazz]
                ?: throw IllegalStateException("No Koin definition found for ${request.clazz.qualifiedName}")
        val instance = if (definition.single) {
            synchronized(singles) { singles.getOrPut(definition.clazz) { definition.create(context) } }
        } else definition.create(context)
        return instance as T
    }
}
