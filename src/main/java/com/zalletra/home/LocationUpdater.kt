package com.zalletra.home

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.AppObservables
import com.zalletra.guest.GuestHelper
import io.reactivex.android.schedulers.AndroidSchedulers

/** Fetches a fresh device location for the home and hands it to the flavour's GuestHelper. */
object LocationUpdater {
    private const val TAG = "LocationUpdater"

    fun updateLocation(activity: Activity) {
        // Without the permission there is nothing to ask for; the GDPR flow asks for it.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        AppObservables.system.location
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { GuestHelper.get().logLocation(it, activity.applicationContext) }
                .ignoreElement()
                .subscribeErrors(TAG, "updateLocation")
    }
}
