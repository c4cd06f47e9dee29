/*
 * Declares what the app watches on the device and supplies location through Android's
 * LocationManager. Each subscription to LocationObservable's stream registers a listener on every
 * enabled provider, emits the newest last-known fix first, and removes the listener on dispose.
 * Every emitted fix is stored in lastLocation. getSingle takes only the first fix.
 */
package com.zalletra.app

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.renleren.common.CFApp
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/** What the app watches of the device: foreground, network, server and location. */
interface DeviceObservables {
    val appInForeground: Observable<Boolean>
    val internetConnected: Observable<Boolean>
    val serverReachable: Observable<Boolean>
    val serverReachableOrException: Completable
    val lastLocation: Location?
    val location: Single<Location>
    val locations: Observable<Location>
}

/** The device's location, from Android's location service; keeps the last fix. */
object LocationObservable {
    var lastLocation: Location? = null
        private set

    /**
     * Looked up from the stored application context on each use rather than held.
     */
    private val manager get() = CFApp.storedContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Location updates while subscribed, starting with the last known fix; none without permission. */
    @SuppressLint("MissingPermission")
    fun getObservable(): Observable<Location> = Observable.create<Location> { emitter ->
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) = emitter.onNext(location)
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
            override fun onProviderEnabled(provider: String) = Unit
            override fun onProviderDisabled(provider: String) = Unit
        }
        try {
            // Among the enabled providers' cached fixes, the most recent by time is sent first; a
            // fix with time 2000 wins over one with time 1000.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }?.let { emitter.onNext(it) }
            // Updates arrive on the main looper, at most every 10 seconds and after 10 metres of
            // movement.
            manager.getProviders(true).forEach { manager.requestLocationUpdates(it, 10_000L, 10f, listener, Looper.getMainLooper()) }
            emitter.setCancellable { manager.removeUpdates(listener) }
        } catch (e: SecurityException) {
            // Without location permission the stream fails with the SecurityException instead of
            // emitting.
            emitter.onError(e)
        }
    }.doOnNext { lastLocation = it }

    fun getSingle(): Single<Location> = getObservable().firstOrError()
}
