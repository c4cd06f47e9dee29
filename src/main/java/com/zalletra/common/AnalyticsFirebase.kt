/*
 * Reports analytics to Firebase: events are logged under a cleaned category_action name, and user
 * data and event dimensions become user properties. Screens are set against an Activity. The
 * overload without an Activity throws, and the rest are no-ops.
 */
package com.zalletra.common

import android.app.Activity
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsFirebase : Analytics {

    /**
     * Created on first use, so Firebase is not touched until something is reported.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { firebaseAnalyticsInitializer() }

    private val regex = Regex("[^\\w_]")
    private fun logEvent(category: String, action: String, label: Any?) {
        // GA=true, Category and Action are always sent, and Label only when it is non-null.
        val bundle = listOfNotNull(
                "GA" to true,
                "Category" to category,
                "Action" to action,
                label?.let { "Label" to label }
        ).toTypedArray()

        // The name is cut to 40 characters, then every non-word character becomes "_": "Main Menu"
        // and "open" give "Main_Menu_open".
        val name = (category + "_" + action)
                .take(40)
                .replace(regex, "_")

        firebaseAnalytics.logEvent(name, bundleOf(*bundle))
    }

    private fun setProperty(key: AnalyticsProperty, value: Any?) {
        // The property name is cut to 24 characters and the value to 36.
        firebaseAnalytics.setUserProperty(key.property.take(24), value?.toString()?.take(36))
    }

    override fun updateData(data: AnalyticsData) {
        firebaseAnalytics.setUserId(data.userId)
        data.userProperties.forEach { (prop, value) -> setProperty(prop, value) }
    }

    override fun event(category: String, action: String, label: Any?) {
        logEvent(category, action, label)
    }

    override fun event(category: String, action: String, label: Any?, dimension: Pair<AnalyticsProperty, String>?) {
        logEvent(category, action, label)
        dimension?.let { setProperty(it.first, it.second) }
    }

    /**
     * Throws IllegalStateException, so callers must pass an Activity.
     */
    override fun screen(name: String?) {
        error("Use the other one!")
    }

    override fun screen(activity: Activity, name: String?) {
        name?.let {
            firebaseAnalytics.setCurrentScreen(activity, it.take(36).replace(regex, "_"), null)
        }
    }

    // no-ops for Firebase
    override fun time(category: String, variable: String, label: String, millis: Long) {}
    override fun reset() {}
    override fun pushDefinition(definition: AnalyticsConfig) {}
    override fun clearLastScreen() {}
}
