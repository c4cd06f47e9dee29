// Stand-in for com.google.firebase:firebase-analytics (not served by Maven Central): what the app
// logs is kept in memory, readable, instead of being sent to Google.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor(private val app: Context) {
    val events = mutableListOf<Pair<String, Bundle?>>()
    val userProperties = mutableMapOf<String, String?>()
    var currentUserId: String? = null
        private set
    /** Screen name and screen class. */
    var currentScreen: Pair<String?, String>? = null
        private set

    fun logEvent(name: String, params: Bundle?) {
        events += name to params
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun setUserId(id: String?) {
        currentUserId = id
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        currentScreen = screenName to (screenClassOverride ?: activity.javaClass.simpleName)
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
                instance?.takeIf { it.app === context.applicationContext }
                        ?: FirebaseAnalytics(context.applicationContext).also { instance = it }
    }
}
