package pt.beware.RouteCore.UI

import pt.beware.RouteCore.Point

/** Bridge between RouteCore content and a Google map (stand-in: no Google map here; it keeps what the map would show). */
open class BaseRouteCoreGoogleMapBridge {

    /** What a map shows: the points, the device location, and what the directions button does. */
    class RCMapOptions {
        var myLocationEnabled = false
            private set
        val points = mutableListOf<Point>()
        var directionsListener: Runnable? = null
            private set

        fun setEnableMyLocation(enable: Boolean) {
            myLocationEnabled = enable
        }

        fun displayPoint(point: Point) {
            points.add(point)
        }

        fun onDirectionsListener(listener: Runnable) {
            directionsListener = listener
        }
    }
}
