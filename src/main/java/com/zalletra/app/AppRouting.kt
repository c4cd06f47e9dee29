package com.zalletra.app

import android.content.Context
import android.content.Intent
import com.zalletra.screens.model.AppScreen

/** A place in the app a notification or a link can lead to. */
interface AppRoute

/** Makes the intent of a route for a context. */
class IntentBuilder(private val build: Context.() -> Intent) {
    fun build(context: Context): Intent = context.build()
}

/** Knows the intents of some routes; null for the others. */
interface RouteResolver {
    fun get(route: AppRoute): IntentBuilder?
}

object AppRouting {
    object Entity : AppRoute
    class Screen(val screen: AppScreen) : AppRoute
}

/** Asks the resolvers in the order they were added; the first that knows the route makes its intent. */
object AppRouteResolver {
    val resolvers: MutableList<RouteResolver> = mutableListOf()

    fun asIntent(route: AppRoute, context: Context): Intent? = resolvers.asSequence().mapNotNull { it.get(route) }.firstOrNull()?.build(context)

    fun asPendingContextRunnable(route: AppRoute): (Context) -> Unit = { context -> asIntent(route, context)?.let { context.startActivity(it) } }
}
