// Stand-in for com.tbruyelle.rxpermissions2:rxpermissions (not served by Maven Central).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.Single

class RxPermissions(private val activity: FragmentActivity) {

    /** Emits true when every permission is granted, asking the user for those not granted yet. */
    fun request(vararg permissions: String): Observable<Boolean> = Single.create<Boolean> { emitter ->
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            emitter.onSuccess(true)
        } else {
            val fragment = PermissionsFragment()
            fragment.onResult = { emitter.onSuccess(it) }
            activity.supportFragmentManager.beginTransaction().add(fragment, PermissionsFragment::class.java.name).commitNow()
            fragment.requestPermissions(arrayOf(*permissions), 1)
        }
    }.toObservable()
}

/** The headless fragment that asks for the permissions and hears the answer. */
class PermissionsFragment : Fragment() {
    var onResult: ((Boolean) -> Unit)? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        onResult?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
