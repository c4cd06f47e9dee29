/*
 * Declares the analytics operations: user data, events with an optional user-property dimension,
 * screen views, timings, reset, config pushing and last-screen clearing.
 */
package com.zalletra.common

import android.app.Activity

interface Analytics {
    fun updateData(data: AnalyticsData)
    fun event(category: String, action: String, label: Any? = null)
    fun event(category: String, action: String, label: Any? = null, dimension: Pair<AnalyticsProperty, String>?)
    fun screen(name: String?)
    fun screen(activity: Activity, name: String?)
    fun time(category: String, variable: String, label: String, millis: Long)
    fun reset()
    fun pushDefinition(definition: AnalyticsConfig)
    fun clearLastScreen()
}
