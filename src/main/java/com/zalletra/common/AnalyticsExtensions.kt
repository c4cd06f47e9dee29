/*
 * Builds the parameter maps that Google Analytics trackers send for events, timings and screen
 * views, and adds tracker and builder extensions. Event hits always carry value 1, with
 * kStatLabelNull standing in for a null label.
 */
package com.zalletra.common

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

const val kStatLabelNull = "NULL"

/**
 * Builds a screen view hit with the given custom dimensions
 *
 */
fun screenViewHitBuilder(customDimensions: Map<Int, Any?>): Map<String, String> = with(HitBuilders.ScreenViewBuilder().apply {
    // Each entry is set as a custom dimension at its integer index, and a null value is set as
    // null.
    customDimensions.map { (key, value) ->
        setCustomDimension(key, value?.toString())
    }
}) {
    build()!!
}

fun eventHitBuilder(category: String, action: String, label: Any?): Map<String, String> = HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(label?.toString() ?: kStatLabelNull)
        .setValue(1)
        .build()!!

/**
 * Same defaults as the overload above, but function runs on the builder before build, so it can
 * add fields or override the defaults.
 */
fun eventHitBuilder(category: String, action: String, label: Any?, function: (HitBuilders.EventBuilder) -> Unit): Map<String, String> {
    val builder = HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label?.toString() ?: kStatLabelNull)
            .setValue(1)
    function(builder)
    return builder.build()!!
}

fun timingHitBuilder(category: String, variable: String, label: String, millis: Long): Map<String, String> =
        HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(variable)
                .setLabel(label)
                .setValue(millis)
                .build()!!


/**
 * Sets the user id parameter on the tracker, so later hits from it carry that id.
 */
fun Tracker.setUserId(id: String?) {
    set("&uid", id)
}

/**
 * Vararg form of the map overload below, with null values set as null.
 */
fun HitBuilders.ScreenViewBuilder.setCustomDimensions(vararg pairs: Pair<Int, Any?>) {
    pairs.forEach { (key, value) -> setCustomDimension(key, value?.toString()) }
}

fun HitBuilders.ScreenViewBuilder.setCustomDimensions(map: Map<Int, Any?>) {
    map.forEach { (key, value) -> setCustomDimension(key, value?.toString()) }
}
