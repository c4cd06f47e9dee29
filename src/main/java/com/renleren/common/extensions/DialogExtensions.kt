/*
 * Wraps an AlertDialog in an RxJava Single, building and showing the dialog on the thread that
 * subscribes. The Java-friendly overload forwards to the extension.
 */
package com.renleren.common.extensions

import android.content.Context
import androidx.appcompat.app.AlertDialog
import io.reactivex.Single

/** Shows a confirmation dialog: true for the positive button, false for the negative one or a cancel. */
fun Context.confirmDialog(
    title: CharSequence? = null,
    message: CharSequence?,
    positiveButtonText: CharSequence?,
    negativeButtonText: CharSequence?
): Single<Boolean> = Single.create { emitter ->
    val dialog = AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonText) { _, _ -> emitter.onSuccess(true) }
        .setNegativeButton(negativeButtonText) { _, _ -> emitter.onSuccess(false) }
        .setOnCancelListener { emitter.onSuccess(false) }
        .show()
    // Disposing the subscription dismisses the dialog, so the dialog does not outlive its
    // subscriber.
    emitter.setCancellable { dialog.dismiss() }
}

/**
 * On the JVM both functions have the same parameters (Context and four CharSequences), so this one
 * needs its own name to avoid a clash.
 */
@JvmName("confirmDialogIn")
fun confirmDialog(
    context: Context,
    title: CharSequence?,
    message: CharSequence?,
    positiveButtonText: CharSequence?,
    negativeButtonText: CharSequence?
): Single<Boolean> = context.confirmDialog(title, message, positiveButtonText, negativeButtonText)
