// Stand-in for com.tbruyelle.rxpermissions2:rxpermissions (not served by Maven Central).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.Single
import java.util.UUID

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits true when every permission is granted, asking the user for those not granted yet. */
    fun request(vararg permissions: String): Observable<Boolean> = Single.create<Boolean> { emitter ->
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            emitter.onSuccess(true)
        } else {
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = activity.activityResultRegistry.register(UUID.randomUUID().toString(), ActivityResultContracts.RequestMultiplePermissions()) {
                launcher.unregister()
                emitter.onSuccess(it.isNotEmpty() && it.values.all { granted -> granted })
            }
            launcher.launch(arrayOf(*permissions))
        }
    }.toObservable()
}
