package com.zalletra.concierge.utils

import com.renleren.common.utils.UnitUtils
import kotlin.math.roundToInt

/** Concierge helpers (the settings part adds its members here: distanceToText, isServiceAvailable). */
object Utils {
    /** A temperature (already in [system]'s unit, as the weather service sends it) rounded, without unit; "--" when unknown. */
    @JvmStatic
    fun formatTemperature(value: Double?, system: UnitUtils.System): String =
        value?.takeUnless { it.isNaN() }?.roundToInt()?.toString() ?: "--"
}
