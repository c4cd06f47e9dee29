// Stand-in for Koin 1.0's module DSL (org.koin:koin-core, not served by Maven Central).
package org.koin.dsl.module

import org.koin.core.KoinContext
import kotlin.reflect.KClass

class BeanDefinition<T : Any>(val clazz: KClass<T>, val single: Boolean, val create: KoinContext.() -> T)

class Module {
    val definitions = mutableListOf<BeanDefinition<*>>()

    /**
     * Unlike Koin's single and factory, these take no name, override or createOnStart argument.
     */
    inline fun <reified T : Any> single(noinline definition: KoinContext.() -> T) {
        definitions += BeanDefinition(T::class, true, definition)
    }

    inline fun <reified T : Any> factory(noinline definition: KoinContext.() -> T) {
        definitions += BeanDefinition(T::class, false, definition)
    }
}

fun module(declarations: Module.() -> Unit) = Module().apply(declarations)
