/*
 * Formats distances given in metres as text for list cells.
 */
package com.zalletra.places

import com.renleren.common.utils.UnitUtils
import java.util.Locale

abstract class BasePoiAdapter {
    companion object {
        /** "350 m" / "1.2 km", or "500 ft" / "1.2 mi" in imperial units; empty when not measured (negative). */
        @JvmStatic
        fun distanceToText(distance: Float): CharSequence = when {
            distance < 0 -> ""
            // Example: 100 m is 328 ft, while 400 m is 1312 ft, at least 1000, so it shows as "0.2
            // mi"; Locale.US keeps the decimal point.
            UnitUtils.getSystem() == UnitUtils.System.IMPERIAL -> (distance / 0.3048f).let { ft ->
                if (ft < 1000) "${ft.toInt()} ft" else String.format(Locale.US, "%.1f mi", distance / 1609.344f)
            }
            distance < 1000 -> "${distance.toInt()} m"
            else -> String.format(Locale.US, "%.1f km", distance / 1000)
        }
    }
}
