// Stand-in for com.petarmarijanovic:rx-activity-result (not served by Maven Central).
package com.petarmarijanovic.rxactivityresult

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single

class ActivityResult(val resultCode: Int, val data: Intent?) {
    val isOk get() = resultCode == Activity.RESULT_OK
}

class RxActivityResult(private val activity: FragmentActivity) {

    fun start(intent: Intent): Single<ActivityResult> = Single.create { emitter ->
        val fragment = ResultFragment()
        fragment.onResult = { emitter.onSuccess(it) }
        activity.supportFragmentManager.beginTransaction().add(fragment, ResultFragment::class.java.name).commitNow()
        fragment.startActivityForResult(intent, 1)
    }
}

/** The headless fragment that starts the activity and hears its result. */
class ResultFragment : Fragment() {
    var onResult: ((ActivityResult) -> Unit)? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onResult?.invoke(ActivityResult(resultCode, data))
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
