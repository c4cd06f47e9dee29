package com.zalletra

import androidx.annotation.DrawableRes
import pt.beware.RouteCore.Point

/** How places show on lists and maps. */
object MySightPOI {
    /** The small icon beside a place's name: the "top" mark for the hotel's top places, else a map pin. */
    @DrawableRes
    @JvmStatic
    fun iconForPoint(point: Point): Int = if (point.isTop) R.drawable.ic_top else R.drawable.map_pin
}
