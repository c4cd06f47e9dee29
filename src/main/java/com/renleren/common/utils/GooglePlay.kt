package com.renleren.common.utils

import android.content.Context
import android.content.pm.PackageManager

object GooglePlay {
    private const val SERVICES_PACKAGE = "com.google.android.gms"

    /** Whether Google Play services are installed on the device. */
    fun isAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(SERVICES_PACKAGE, 0).applicationInfo?.enabled == true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
