// Stand-in for com.petarmarijanovic:rx-activity-result (not served by Maven Central).
package com.petarmarijanovic.rxactivityresult

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single
import java.util.UUID

class ActivityResult(val resultCode: Int, val data: Intent?) {
    val isOk get() = resultCode == Activity.RESULT_OK
}

class RxActivityResult(private val activity: FragmentActivity) {

    fun start(intent: Intent): Single<ActivityResult> = Single.create { emitter ->
        lateinit var launcher: ActivityResultLauncher<Intent>
        launcher = activity.activityResultRegistry.register(UUID.randomUUID().toString(), ActivityResultContracts.StartActivityForResult()) {
            launcher.unregister()
            emitter.onSuccess(ActivityResult(it.resultCode, it.data))
        }
        launcher.launch(intent)
    }
}
