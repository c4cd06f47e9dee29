package com.zalletra.app

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.renleren.common.utils.Log
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/** On error, waits for the internet to be connected and tries again. */
fun <T> Single<T>.retryWithInternet(tag: String, msg: String): Single<T> = retryWhen { errors ->
    errors.switchMap { error ->
        Log.w(tag, msg, error)
        AppObservables.system.internetConnected.filter { it }.take(1).toFlowable(BackpressureStrategy.LATEST)
    }
}

/** On error, waits for the internet to be connected, then some seconds more, and tries again. */
fun <T> Single<T>.retryWithInternetSecs(tag: String, msg: String): Single<T> = retryWhen { errors ->
    errors.switchMap { error ->
        Log.w(tag, msg, error)
        AppObservables.system.internetConnected.filter { it }.take(1).delay(10, TimeUnit.SECONDS).toFlowable(BackpressureStrategy.LATEST)
    }
}

/** True when the location permission is granted, asking the guest for it when the screen can. */
fun Activity.ensureLocationPermission(): Observable<Boolean> =
        if (this is FragmentActivity) RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
        else Observable.just(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
