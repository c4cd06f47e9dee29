/*
 * Resolves each AppRoute to an IntentBuilder whose block builds the Intent, mostly through Router
 * helpers. Settings and UserProfile match by identity, Entity and Screen by type. Any other route,
 * including the remaining BasicRouting keys, falls through to a toast.
 */
package com.zalletra.app

import android.content.Intent
import android.widget.Toast

class AppRouter : RouteResolver {
    override fun get(route: AppRoute): IntentBuilder? {
        return when (route) {
            BasicRouting.Settings -> IntentBuilder(Router::getSettingsIntent)
            BasicRouting.UserProfile -> IntentBuilder(Router::userProfileIntent)
            is AppRouting.Entity -> IntentBuilder(Router::getEntityIntent)
            is AppRouting.Screen -> IntentBuilder { Router.getSingleScreenIntent(this, route.screen) }
            // Unknown routes show a toast and yield an empty intent
            else -> IntentBuilder {
                // The toast trims the route's class name to its last two segments, so
                // com.zalletra.app.BasicRouting$Sync shows as BasicRouting.Sync.
                Toast.makeText(
                    this,
                    "Can't resolve route ${
                        route::class.java.name.replace('$', '.').split(".").takeLast(2).joinToString(".")
                    }",
                    Toast.LENGTH_SHORT
                ).apply {
                    show()
                }

                Intent()
            }
        }
    }
}
