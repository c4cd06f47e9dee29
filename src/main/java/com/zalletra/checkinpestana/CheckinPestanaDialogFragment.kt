/*
 * Drives a check-in dialog from the state stream `viewModel.uiState`. Each emitted state first
 * resets the shared title, status, list, content frame and account link, then builds the buttons
 * and form that belong to that state. Button clicks launch coroutines that call view model
 * methods, and those methods push the next state back into the same stream. The reservation
 * adapter calls back into `select`. Rx subscriptions live in `disposables` and are cleared when
 * the view is destroyed.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.CFApp
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.debugLogOnEach
import com.renleren.common.extensions.keyboardIsHidden
import com.renleren.common.extensions.logCompleted
import com.renleren.common.extensions.logError
import com.renleren.common.extensions.setGone
import com.renleren.common.extensions.vLogDisposed
import com.renleren.common.extensions.vLogSubscribe
import com.renleren.common.utils.Log
import com.renleren.common.utils.ViewUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinnonius.CheckinNoniusAnalytics
import com.zalletra.checkinnonius.CheckinNoniusDialogFragmentViewModel
import com.zalletra.checkinnonius.CheckinNoniusViewState
import com.zalletra.checkinnonius.R
import com.zalletra.checkinnonius.ReservationForm
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana_webview.PestanaWebCreateAccount
import com.zalletra.common.StaysAnalytics
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject

/**
 * Hosts the check-in screen as a plain Fragment. It implements CoroutineScope so click handlers
 * can call suspending view model methods through `launch`.
 */
class CheckinPestanaDialogFragment : Fragment(), CoroutineScope {

    companion object {
        val TAG = CheckinPestanaDialogFragment::class.java.simpleName
        /**
         * Compared with the configured feature to derive `isPreCheckin`.
         */
        const val PESTANA_ONLINE_CHECKIN = "Checkin Online"
    }

    /**
     * Every `launch` in this class runs on the main dispatcher, so view model calls start on the
     * UI thread; the job lets onDestroyView cancel them.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main
    /**
     * Lazy because it is built from `configs`, which needs the fragment arguments. It is first
     * touched in `onViewCreated`, after those arguments are available.
     */
    val viewModel by lazy { CheckinNoniusDialogFragmentViewModel(configs) }
    private val disposables = CompositeDisposable()
    /**
     * Injected through Koin; its `stateObs` decides whether the Input state shows a login form or
     * goes straight to loading reservations.
     */
    internal val pestanaRepo: CheckinPestanaRepositoryInterface by inject()
    /**
     * Read from the "config" argument; it is null when there are no arguments or the key is
     * absent, so most uses go through `?.`.
     */
    internal val configs: CheckinDialogConfig? by lazy { arguments?.getParcelable<CheckinDialogConfig>("config") }
    /**
     * True only when the configured feature equals PESTANA_ONLINE_CHECKIN; a null config yields
     * false.
     */
    private val isPreCheckin: Boolean by lazy {
        configs?.feature == PESTANA_ONLINE_CHECKIN
    }

    /**
     * Inflates without attaching to the container, as Fragment requires; the result is passed to
     * `onViewCreated`.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.checkin_popup_pestana_new, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Tints the header icon's background with the theme color; SRC_ATOP keeps the drawable's
        // own transparency, so only its visible shape is colored.
        view.findViewById<ImageView>(R.id.header_icon).background.apply {
            setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)
        }

        // The configured icon replaces the layout's image only when one is provided.
        configs?.icon?.let {
            view.findViewById<ImageView>(R.id.header_icon).setImageResource(it)
        }

        view.findViewById<TextView>(R.id.title_tv).apply {
            typeface = ResourcesCompat.getFont(this.context, com.zalletra.common.R.font.opensansbold)
        }

        view.findViewById<Button>(R.id.cancel_btn).apply {
            text = t("Label_wdaa_cancel")
        }

        // The account link is visible until the first state arrives. Every state hides it again,
        // and only the not-logged-in Input state shows it.
        view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).apply {
            text = t("create_pestana_account")
            visibility = View.VISIBLE
            setOnClickListener {
                startActivity(Intent(activity, PestanaWebCreateAccount::class.java))
            }
        }

        Log.i(TAG, "Using $configs")

        // Handles each state on the main thread. switchMapCompletable disposes the previous
        // state's completable when a new state arrives, which ends the pre-checkin form's
        // completable when the screen moves on.
        disposables += viewModel.uiState
            .observeOn(AndroidSchedulers.mainThread())
            .switchMapCompletable {
                Log.i(TAG, "STATE: $it")

                ViewUtils.setVisibleText(view.findViewById<TextView>(R.id.title_tv), it.title)
                ViewUtils.setVisibleText(view.findViewById<AppCompatTextView>(R.id.status_tv), it.status)

                // The shared widgets are cleared first so that views, lists or links from the
                // previous state never remain under the new one.
                requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setGone(true)
                view.findViewById<FrameLayout>(R.id.custom_content).removeAllViews()
                view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).setGone(true)

                when (it) {
                    is CheckinNoniusViewState.Init -> {
                        view.findViewById<Button>(R.id.positive_btn).setGone(true)
                        view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                    }
                    is CheckinNoniusViewState.Input -> {
                        // Takes the repository's first state synchronously. A LoggedIn state skips
                        // the login form: it emits Validating to hide the buttons, then loads
                        // reservations for the profile's membership number, or an empty string
                        // when that number is null.
                        val currentState = pestanaRepo.stateObs.blockingFirst()
                        // A reservation given by checkinWithReservationIntent is searched at once.
                        val reservationNumber = arguments?.getString("reservationNumber")

                        if (reservationNumber != null) {
                            viewModel.uiState.onNext(CheckinNoniusViewState.Validating(configs?.title))
                            launch {
                                viewModel.searchPestanaReservationAndSwitchState(reservationNumber, arguments!!.getString("lastName")!!,
                                        arguments!!.getString("hotelCode") ?: viewModel.pestanaID)
                            }
                        } else if (currentState is CheckinPestanaState.LoggedIn) {
                            viewModel.uiState.onNext(CheckinNoniusViewState.Validating(configs?.title))

                            launch {
                                viewModel.getPestanaReservations(currentState.profile.membershipnumber ?: "")
                            }
                        } else {
                            view.findViewById<AppCompatTextView>(R.id.tv_create_account_pestana).setVisibility(View.VISIBLE)
                            // The form's `ui` is destructured; only the view is used here, and the
                            // second component is ignored.
                            val form = LoginFormPestana(requireActivity(), it.pestanaLoginData)
                            val (ui, _) = form.ui

                            view.findViewById<FrameLayout>(R.id
                                    .custom_content).addView(ui)
                            // VALIDATE submits the login form's current result; the view model
                            // answers with a later state.
                            view.findViewById<Button>(R.id.positive_btn).show(t("VALIDATE")) {
                                launch {
                                    viewModel.pestanaLogin(form.result())
                                }
                            }
                            showCancel {
                                CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
                            }
                        }
                    }
                    is CheckinNoniusViewState.PestanaReservationList -> {

                        // The adapter receives this fragment so that tapping a row can call
                        // `select`, which starts the next step of the flow.
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).apply {
                            layoutManager = LinearLayoutManager(CFApp.storedContext)
                            adapter = ReservationsPestanaAdapter(asRows(it.pestanaReservations), CFApp.storedContext, this@CheckinPestanaDialogFragment)
                        }

                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setVisibility(View.VISIBLE)

                    }
                    is CheckinNoniusViewState.PestanaNewReservation -> {
                        // Shows the reservation form prefilled with the state's existing data;
                        // submitting it passes the form result to `viewModel.validate`.
                        val form = ReservationForm(requireActivity(), it.existingData, false)
                        val (ui, _) = form.ui
                        view.findViewById<FrameLayout>(R.id.custom_content).addView(ui)
                        view.findViewById<Button>(R.id.positive_btn).show(t("VALIDATE")) {
                            launch {
                                viewModel.validate(form.result())
                            }
                        }
                        showCancel {
                            CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
                        }
                    }
                    is CheckinNoniusViewState.PestanaPreCheckinForm -> {
                        val currentState = it
                        // Builds the check-in form from the reservation's confirmation number and
                        // the guest's last name, which is null when there is no guest, plus the
                        // full reservation.
                        val form = CheckinForm(requireActivity(),
                                PesCheckinFieldsData(
                                        it.reservation.confirmationNumber,
                                        it.reservation.guest?.lastname,
                                        it.reservation
                                ))
                        // Unlike the view, the form's completable is kept and becomes this state's
                        // result, so it stays subscribed until the next state replaces it.
                        val (ui, formCompletable) = form.ui

                        requireView().findViewById<FrameLayout>(R.id.custom_content).addView(ui)

                        requireView().findViewById<Button>(R.id.positive_btn).show(
                                t("checkin_label")
                        ) {
                            // The button is disabled at once so repeated taps cannot submit twice.
                            // A non-empty result from `validate()` means the form has errors, so
                            // the button is enabled again for another try.
                            it.isEnabled = false

                            if (!form.validate().isEmpty()) {
                                it.isEnabled = true
                            } else {
                                StaysAnalytics.analytics.event("STAYS", "ONLINE_CHECKIN_GUEST_DETAILS_SUBMIT", null)

                                launch {
                                    // `currentState` holds this state, not the lambda's View
                                    // argument `it`, so the reservation comes from the
                                    // PestanaPreCheckinForm state.
                                    viewModel.checkinPestana(currentState.reservation, form.result())
                                }
                            }
                        }

                        showCancel {
                            CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
                        }
                        return@switchMapCompletable formCompletable
                    }
                    is CheckinNoniusViewState.Validating -> {
                        // Hides the keyboard
                        activity?.run {
                            // For an EditText, the parent is made focusable in touch mode before
                            // `clearFocus`, so focus can settle on the parent instead of passing
                            // to another field. The keyboard is then hidden using the focused
                            // view's window token.
                            currentFocus?.let {
                                if (it is EditText) {
                                    it.getParent().let { it as? ViewGroup }?.isFocusableInTouchMode = true
                                    it.clearFocus()
                                    val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.hideSoftInputFromWindow(it.getWindowToken(), 0)
                                } else {
                                    val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                                }
                            }
                        }

                        view.findViewById<Button>(R.id.positive_btn).setGone(true)
                        view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                    }
                    is CheckinNoniusViewState.Success -> {
                        val success = it
                        // On success, the positive label is the state's button text, or the "ok"
                        // translation when that is null. A click starts the pending intent if one
                        // exists and then always finishes the host activity.
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setGone(true)
                        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "USER_VALIDATED", null)
                        view.findViewById<Button>(R.id.positive_btn).show(success.button ?: t("ok")) {
                            activity?.run {
                                success.pendingIntent?.let {
                                    val feature = configs!!.feature
                                    CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CONTINUE_TO_FEATURE", feature)
                                    startActivity(it)
                                }
                                finish()
                            }
                        }
                        // A cancel choice only makes sense when there is a feature to continue to;
                        // otherwise the single positive button closes the screen.
                        if (success.pendingIntent != null) {
                            showCancel {
                                val feature = configs!!.feature
                                CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FEATURE", feature)
                            }
                        } else {
                            view.findViewById<Button>(R.id.cancel_btn).setGone(true)
                        }
                    }
                    is CheckinNoniusViewState.Error -> {
                        // Retry asks the view model to dismiss the error; the state it emits
                        // afterwards decides what is shown next.
                        Log.w(TAG, it.error)
                        requireView().findViewById<RecyclerView>(R.id.reservationsRecyclerView).setGone(true)
                        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "VALIDATION_FAILED", null)
                        view.findViewById<Button>(R.id.positive_btn).show(t("retry")) {
                            CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "RETRY", null)
                            launch {
                                viewModel.dismissError()
                            }
                        }
                        showCancel {
                            CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
                        }
                    }
                    is CheckinNoniusViewState.StaysList -> {}
                }

                // Every state except the pre-checkin form completes at once, leaving nothing for
                // the next state to cancel.
                Completable.complete()
            }.run { if (canLog) doOnSubscribe { vLogSubscribe(TAG, "uiState changes") } else this }
            .run { if (canLog) doOnDispose { vLogDisposed(TAG, "uiState changes") } else this }
            .subscribe(
                    Functions.EMPTY_ACTION,
                    logError(TAG, "uiState changes"))


        // `keyboardIsHidden` emits the keyboard's visibility. A 50 ms debounce drops bursts from
        // layout passes, and the filter keeps only false values, meaning the keyboard is showing.
        // Each of those values scrolls the root to the top of the focused view.
        disposables += view.findViewById<ScrollView>(R.id.root)!!.keyboardIsHidden()
            .run { if (canLog) doOnEach { debugLogOnEach(TAG, "keyboardIsHidden", it) }.run { if(canLog) doOnDispose { vLogDisposed(TAG, "keyboardIsHidden") } else this }.run { if(canLog) doOnSubscribe { vLogSubscribe(TAG, "keyboardIsHidden") } else this } else this }
            .debounce(50, TimeUnit.MILLISECONDS)
            .filter { !it }
            .doOnNext {
                // Keeps the focused field in sight while the keyboard is shown
                view.findFocus()?.let { focused -> view.findViewById<ScrollView>(R.id.root).smoothScrollTo(0, focused.top) }
            }
            .run { if (canLog) doOnSubscribe { vLogSubscribe(TAG, "ScrollOnKeyboard") } else this }
            .subscribe(
                Functions.emptyConsumer(),
                logError(TAG, "ScrollOnKeyboard"),
                logCompleted(TAG, "ScrollOnKeyboard")
            )

    }

    /**
     * Called by the reservations adapter for the chosen row; the view model then emits the state
     * for that reservation.
     */
    fun select(reservation: Reservation) {
        launch {
            viewModel.selectReservation(reservation)
        }
    }

    /**
     * `clear` disposes the state and keyboard subscriptions so they stop touching a destroyed
     * view, while leaving the container usable if the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
        coroutineContext.cancel()
    }

    /**
     * Enables, shows and labels the button and replaces its click listener; a null `onClick`
     * removes the listener entirely.
     */
    private fun Button.show(title: String?, onClick: ((View) -> Unit)?) {
        isEnabled = true
        visibility = View.VISIBLE
        text = title
        setOnClickListener(onClick?.let { View.OnClickListener(it) })
    }

    /**
     * Every cancel runs its analytics callback and then finishes the host activity. The view must
     * exist, which holds while the state subscription is active.
     */
    private fun showCancel(onClick: () -> Unit) {
        view!!.findViewById<Button>(R.id.cancel_btn).apply {
            isEnabled = true
            visibility = View.VISIBLE
            setOnClickListener {
                onClick()
                activity?.finish()
            }
        }
    }

    /**
     * Rebuilds each reservation field by field into a new Reservation for the adapter rows; an
     * empty input list gives an empty list.
     */
    internal fun asRows(reservations: List<Reservation>): List<Reservation> =
        reservations.takeIf { it.isNotEmpty() }?.map {
            Reservation(
                it.confirmationNumber,
                it.internalId,
                it.stage,
                it.arrival,
                it.departure,
                it.onlineCheckinStart,
                it.onlineCheckinEnd,
                it.hotelcode,
                it.rateCode,
                it.roomTypeCode,
                it.rateDetails,
                it.roomTypeName,
                it.roomNumber,
                it.guest
            )
        } ?: emptyList()
}

/**
 * Builds the same text field as LoginFormPestana's membership field, with the label and
 * requirement overridable.
 */
fun membershipNumberOrEmail(
    required: Boolean = true,
    label: String = "member_ship_number_or_email",
    initialValue: String? = null
) =
    FormField(
            type = FormFieldType.TEXT,
            required = required,
            labelCode = label,
            initialValue = initialValue,
            iconRes = R.drawable.ic_field_name)
