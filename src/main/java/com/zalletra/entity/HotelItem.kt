package com.zalletra.entity

import pt.beware.RouteCore.Point

/** The hotel itself as a point on a map. */
class HotelItem(name: String, lat: Double, lon: Double) : Point(name = name, latitude = lat, longitude = lon)
