/*
 * Location from latitude and longitude only, with the provider name CFLocation.
 */
package com.renleren.common.utils

import android.location.Location

class CFLocation(latitude: Double, longitude: Double) : Location("CFLocation") {
    init {
        this.latitude = latitude
        this.longitude = longitude
    }
}
