/*
 * Reads this app's version name and code from the package manager; on API 28 and up the long code
 * is cut to Int.
 */
package com.renleren.common.extensions

import android.content.Context
import android.os.Build

fun Context.appVersionName(): String? = packageManager.getPackageInfo(packageName, 0).versionName

@Suppress("DEPRECATION")
fun Context.appVersionCode(): Int = packageManager.getPackageInfo(packageName, 0).let {
    if (Build.VERSION.SDK_INT >= 28) it.longVersionCode.toInt() else it.versionCode
}
