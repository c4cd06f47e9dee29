/*
 * A dialog that wraps RegistrationForm with a progress bar beneath it. show opens the dialog,
 * subscribes to the form's observable and replaces the positive button's click handler, so a click
 * runs register instead of closing the dialog. register stops on validation errors. Otherwise it
 * turns loading on and passes the device's location to RegistrationAtLocation. The dialog closes
 * once that completes, and dismissing it clears every subscription.
 */
package com.zalletra.guestassistant.chat

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign

/**
 * Only email may be null; name and phone are required by their types.
 */
data class RegistrationFormResult(val name: String, val email: String?, val phone: String)

/** Asks the guest's name, email and phone, then registers the guest where the device is. */
class ChatRegistrationPopup(val context: Context, val userRepo: UserRepositoryInterface) {
    val form = RegistrationForm(context)
    private val disposables = CompositeDisposable()
    private val progress = ProgressBar(context).apply { visibility = View.GONE }

    /**
     * The positive button gets a null listener here because getButton returns null until the
     * dialog is shown; show attaches the real handler.
     */
    val dialog: AlertDialog = AlertDialog.Builder(context)
            .setView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(form.formLayout)
                addView(progress)
            })
            .setPositiveButton("register".t(), null)
            .setOnDismissListener { disposables.clear() }
            .create()

    /**
     * The setter posts to the progress view, so it can be called from any thread. While loading,
     * the register button is disabled, which blocks double submission.
     */
    var loading: Boolean = false
        set(value) {
            field = value
            progress.post {
                progress.visibility = if (value) View.VISIBLE else View.GONE
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !value
            }
        }

    fun show() {
        dialog.show()
        disposables += form.formObservable.subscribeErrors(TAG, "form")
        // This must follow dialog.show, since the button exists only after that. A custom listener
        // also keeps the dialog open when validation fails.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { register() }
    }

    private fun register() {
        // A non-empty result from validateForm stops here and leaves the dialog open for
        // corrections.
        if (form.formUI.validateForm().isNotEmpty()) return
        loading = true
        // Switches back to the main thread before dismissing, since the registration may complete
        // on another thread.
        disposables += AppObservables.system.location
                .flatMapCompletable(RegistrationAtLocation(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { dialog.dismiss() }
                .subscribeErrors(TAG, "register")
    }

    companion object {
        private val TAG = ChatRegistrationPopup::class.java.simpleName
    }
}
