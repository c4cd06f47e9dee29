/*
 * Finds the newest last-known fix across the enabled location providers, either on the caller's
 * thread or on a background Bolts task. It also turns coordinates into a town name with Android's
 * Geocoder on an Rx io thread. The one instance is created lazily on the first getManager call.
 */
package com.zalletra.common

import android.annotation.SuppressLint
import android.location.Geocoder
import android.location.Location
import androidx.fragment.app.FragmentActivity
import bolts.Task
import com.renleren.common.CFApp
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import android.location.LocationManager as AndroidLocationManager

/** The device's last known location, from Android's location service. */
class LocationManager private constructor() {

    @SuppressLint("MissingPermission")
    fun getLastLocation(): Location? {
        val manager = CFApp.storedContext.getSystemService(android.content.Context.LOCATION_SERVICE) as AndroidLocationManager
        return try {
            // Only enabled providers are asked, and providers without a fix drop out; the fix with
            // the latest time wins. With fixes at times 100 and 250, the one at 250 is returned,
            // and the result is null when no provider has a fix.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    fun getLastLocationTask(): Task<Location> = Task.callInBackground { getLastLocation() }

    companion object {
        private val instance by lazy { LocationManager() }

        @JvmStatic
        fun getManager(): LocationManager = instance

        /** The name of the town at a point, from Android's geocoder. */
        fun reverseGeocodeLocalityObs(activity: FragmentActivity, lat: Double, lon: Double, locale: Locale): Single<String> =
                Single.fromCallable {
                    @Suppress("DEPRECATION")
                    Geocoder(activity, locale).getFromLocation(lat, lon, 1)?.firstOrNull()?.locality ?: error("No locality at $lat,$lon")
                }.subscribeOn(Schedulers.io())
    }
}
