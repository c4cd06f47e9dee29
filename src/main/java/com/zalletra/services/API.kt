package com.zalletra.services

import bolts.Task
import io.reactivex.Single
import pt.beware.RouteCore.Sync.MySightApi

/** Look-ups on the app server. */
object API {
    /** The time-zone id (e.g. "Europe/Lisbon") at the coordinates. */
    fun getTimeZone(lat: Double, lon: Double): Single<String> = MySightApi.Get().getTimeZone(lat, lon)

    /** The app id the PIN opens; fails for an unknown PIN. */
    fun getPin(pin: String): Task<Int> = MySightApi.Get().getPin(pin)
}
