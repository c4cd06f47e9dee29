/*
 * Renders each check-in view state into the dialog's views and returns a CompletableSource for it.
 * Every call first sets the title and status texts and empties the custom content container, then
 * shows, hides and wires the buttons and the stays list for the given state. Only the Input branch
 * returns a completable that is not already complete: the one produced by the reservation form.
 * Button clicks go to small listener objects that get this handler, the fragment, the form or the
 * state. The Input branch also blocks the calling thread while it reads the repository's current
 * state.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.setGone
import com.renleren.common.extensions.timeout
import com.renleren.common.utils.Log
import com.renleren.common.utils.ViewUtils
import com.zalletra.app.t

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

import java.util.Calendar

import kotlinx.coroutines.launch

internal class CheckinNoniusStateHandler(internal val fragment: CheckinNoniusDialogFragment,
                                         private val view: View) : Function<CheckinNoniusViewState, CompletableSource> {

    override fun apply(state: CheckinNoniusViewState): CompletableSource {
        Log.i(CheckinNoniusDialogFragment.TAG, "STATE: $state")
        ViewUtils.setVisibleText(view.findViewById<TextView>(R.id.title_tv), state.title)
        ViewUtils.setVisibleText(view.findViewById<AppCompatTextView>(R.id.status_tv), state.status)

        // The container is emptied on every state so that re-entering Input never stacks a second
        // form, and every other state leaves it blank.
        view.findViewById<FrameLayout>(R.id.custom_content).removeAllViews()

        // The when must cover every state because its value is returned. The three Pestana states
        // throw IllegalStateException through error().
        return when (state) {
            is CheckinNoniusViewState.Init -> {
                view.findViewById<Button>(R.id.positive_btn).setGone(true)
                view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                Completable.complete()
            }
            is CheckinNoniusViewState.Input -> {
                // blockingFirst waits for the first emission of the repository's state, limited by
                // the timeout extension with this tag and message.
                val noniusState = fragment.noniusRepo.state
                    .timeout(CFDuration(1, Calendar.SECOND), CheckinNoniusDialogFragment.TAG, "Input -> noniusRepo.state")
                    .blockingFirst()

                // Only a CheckedIn state carries saved check-in data. Any other repository state
                // yields null here.
                val checkinData = (noniusState as? CheckinNoniusState.CheckedIn)?.checkinData

                // Prefer the data already entered, then fall back to the saved check-in
                val data = state.existingData
                    ?: checkinData?.let { CheckinFieldsData(it.reservation, it.reservationName, it.room) }

                // The stays list is hidden so that only the form shows in this state.
                fragment.view!!.findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)

                val form = ReservationForm(fragment.activity!!, data, fragment.noniusRepo.config.authenticateWithRoom)

                // The form returns its view and a completable. The completable becomes the result
                // of this apply call.
                val (formView, completable) = form.ui

                view.findViewById<FrameLayout>(R.id.custom_content).addView(formView)

                view.findViewById<Button>(R.id.positive_btn).apply {
                    val buttonText = t("VALIDATE")
                    // ValidateClick receives both this handler and the form, so validation can
                    // read the form's fields.
                    val clickListener = ValidateClick(this@CheckinNoniusStateHandler, form)
                    isEnabled = true
                    visibility = View.VISIBLE
                    text = buttonText
                    setOnClickListener { clickListener(it) }
                }

                fragment.view!!.findViewById<Button>(R.id.cancel_btn).apply {
                    isEnabled = true
                    visibility = View.VISIBLE
                    setOnClickListener(CancelFromInput(fragment))
                }
                completable
            }
            is CheckinNoniusViewState.StaysList -> {
                // The reservations are stored on the fragment's companion before the adapter is
                // built from them. stays!! throws if the list is null.
                CheckinNoniusDialogFragment.setReservationData(state.noniusReservations)

                fragment.view!!.findViewById<RecyclerView>(R.id.staysRecyclerView).apply {
                    layoutManager = LinearLayoutManager(CFApp.storedContext)
                    adapter = StaysBasicAdapter(state.noniusReservations.stays!!, CFApp.storedContext, fragment)
                    visibility = View.VISIBLE
                }
                Completable.complete()
            }
            is CheckinNoniusViewState.Validating -> {
                // Hide the keyboard while validating
                fragment.activity?.let {
                    val currentFocus = it.currentFocus
                    // Inside this let, it is the focused view, not the activity. The else branch
                    // hides the keyboard using that view's window token.
                    currentFocus?.let {
                        if (currentFocus is EditText) {
                            (currentFocus.parent as? ViewGroup)?.isFocusableInTouchMode = true
                            currentFocus.clearFocus()
                            val imm = currentFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(currentFocus.windowToken, 0)
                        } else {
                            val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(it.windowToken, 0)
                        }
                    }
                }

                // Both buttons and the stays list are hidden, so none of them can be pressed while
                // validation runs.
                view.findViewById<Button>(R.id.positive_btn).setGone(true)
                view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                fragment.view!!.findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)

                Completable.complete()
            }
            is CheckinNoniusViewState.Success -> {
                fragment.view!!.findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)
                CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "USER_VALIDATED", null)

                view.findViewById<Button>(R.id.positive_btn).apply {
                    // The state's own button label wins. Without one, the translated "ok" is used.
                    val buttonText = state.button ?: t("ok")
                    val clickListener = SuccessClick(this@CheckinNoniusStateHandler, state)
                    isEnabled = true
                    visibility = View.VISIBLE
                    text = buttonText
                    setOnClickListener { clickListener(it) }
                }

                // The cancel button appears only when the success state has a pendingIntent.
                // Otherwise it is hidden.
                state.pendingIntent?.let {
                    fragment.view!!.findViewById<Button>(R.id.cancel_btn).apply {
                        isEnabled = true
                        visibility = View.VISIBLE
                        setOnClickListener(CancelFromSuccess(fragment, this@CheckinNoniusStateHandler))
                    }
                } ?: view.findViewById<Button>(R.id.cancel_btn).setGone(true)

                Completable.complete()
            }

            is CheckinNoniusViewState.Error -> {
                Log.w(CheckinNoniusDialogFragment.TAG, "CheckinNoniusViewState.Error", state.error)

                fragment.view!!.findViewById<RecyclerView>(R.id.staysRecyclerView).setGone(true)
                CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "VALIDATION_FAILED", null)

                view.findViewById<Button>(R.id.positive_btn).apply {
                    val buttonText = t("retry")
                    isEnabled = true
                    visibility = View.VISIBLE
                    text = buttonText
                    setOnClickListener {
                        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "RETRY", null)
                        // Retry starts a coroutine in the fragment's scope that tells the view
                        // model to dismiss the error.
                        fragment.launch { fragment.viewModel.dismissError() }
                    }
                }

                fragment.view!!.findViewById<Button>(R.id.cancel_btn).apply {
                    isEnabled = true
                    visibility = View.VISIBLE
                    setOnClickListener(CancelFromError(fragment))
                }
                Completable.complete()
            }
            is CheckinNoniusViewState.PestanaReservationList,
            is CheckinNoniusViewState.PestanaNewReservation,
            is CheckinNoniusViewState.PestanaPreCheckinForm -> error("Unsupported here.")
        }
    }
}
