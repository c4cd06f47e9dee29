package com.zalletra.concierge.utils

import com.renleren.common.utils.UnitUtils
import com.zalletra.util.NetworkUtils
import java.util.Locale
import kotlin.math.roundToInt

/** Concierge helpers: temperatures, distances, server availability. */
object Utils {
    /** A temperature (already in [system]'s unit, as the weather service sends it) rounded, without unit; "--" when unknown. */
    @JvmStatic
    fun formatTemperature(value: Double?, system: UnitUtils.System): String =
        value?.takeUnless { it.isNaN() }?.roundToInt()?.toString() ?: "--"

    /** A distance in metres as text in the current unit system, e.g. "120 m", "1.2 km", "300 ft", "2.5 mi". */
    @JvmStatic
    fun distanceToText(distanceMeters: Float): String = when (UnitUtils.getSystem()) {
        UnitUtils.System.METRIC ->
            if (distanceMeters < 1000) "${distanceMeters.roundToInt()} m" else String.format(Locale.US, "%.1f km", distanceMeters / 1000)
        UnitUtils.System.IMPERIAL -> (distanceMeters / 0.3048f).let { feet ->
            if (feet < 1000) "${feet.roundToInt()} ft" else String.format(Locale.US, "%.1f mi", distanceMeters / 1609.344f)
        }
    }

    /** Whether the app server answers now (asks it, so not for the main thread). */
    object isServiceAvailable {
        val result: Boolean get() = NetworkUtils.serverAccessibleCompletable().blockingGet() == null
    }
}
