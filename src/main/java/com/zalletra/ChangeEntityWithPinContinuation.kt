package com.zalletra

import android.content.Context
import bolts.Continuation
import bolts.Task

/** After a successful pin lookup, switches the app to the application id the pin stands for. */
class ChangeEntityWithPinContinuation(private val context: Context) : Continuation<Int, Unit> {
    override fun then(task: Task<Int>) {
        Pin.changeEntityWithAppId(task.result, context)
    }
}
