/*
 * Hosts the check-in dialog and wires its buttons. An activity places the fragment in a bare
 * container through hostDialogFragment. The fragment subscribes to its view model's uiState and
 * hands each state to CheckinNoniusStateHandler, which redraws the view. The click classes log an
 * analytics event and end the activity with RESULT_OK or RESULT_CANCELED, while ValidateClick
 * starts the check-in coroutine. validateRequirementsWithDialog runs a call only once the device
 * requirements check passes.
 */
package com.zalletra.checkinnonius

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.hub.HubAuthenticationResponse
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/** Dialog-style screen hosting [CheckinNoniusDialogFragment]; extra "config" = [CheckinDialogConfig]. */
class CheckinNoniusDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment, so make is called only on
        // first creation.
        hostDialogFragment(savedInstanceState) { CheckinNoniusDialogFragment() }
    }
}

/** Shows the dialog fragment [make] builds (its arguments = this intent's extras) as this screen's content. */
internal fun AppCompatActivity.hostDialogFragment(savedInstanceState: Bundle?, make: () -> Fragment) {
    // A touch outside the dialog-styled window does not close it, so the screen ends only through
    // the fragment's finish paths.
    setFinishOnTouchOutside(false)
    // The fixed id lets the fragment manager put a restored fragment back into this container
    // after recreation.
    val container = FrameLayout(this).apply { id = R.id.custom_content }
    setContentView(container)
    if (savedInstanceState == null)
        // commitNow attaches the fragment before onCreate returns. Copying the intent extras into
        // the arguments is how "config" and the other keys reach the fragment.
        supportFragmentManager.beginTransaction().add(container.id, make().apply { arguments = intent.extras }).commitNow()
}

/** The Nonius / hub check-in dialog: its states are drawn by [CheckinNoniusStateHandler]. */
class CheckinNoniusDialogFragment : Fragment(), CoroutineScope, KoinComponent {

    companion object {
        /**
         * Also serves as the log tag for uiState errors.
         */
        val TAG: String = CheckinNoniusDialogFragment::class.java.simpleName

        /** The stays of the last check-in with several of them, for [select]. */
        private var reservationData: CheckinNoniusRepository.CustomStayObject? = null

        fun setReservationData(data: CheckinNoniusRepository.CustomStayObject) {
            // The value is held in the companion, so every instance shares it until it is
            // replaced; select ignores the guest's choice until this has been set.
            reservationData = data
        }
    }

    /**
     * Coroutines run on the main thread. Under a SupervisorJob a failing child does not cancel its
     * siblings, and the whole scope is cancelled in onDestroy.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main
    /**
     * Resolved from Koin on first use, where it is bound as a single shared instance.
     */
    internal val noniusRepo: CheckinNoniusRepositoryInterface by inject()
    /**
     * Null when the arguments have no "config" entry; every use of it must handle that case.
     */
    internal val configs: CheckinDialogConfig? by lazy { arguments?.getParcelable<CheckinDialogConfig>("config") }
    /**
     * Created on first access, so it lives exactly as long as this fragment instance.
     */
    val viewModel by lazy { CheckinNoniusDialogFragmentViewModel(configs) }
    /**
     * Holds the uiState subscription only for the current view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.checkin_popup_nonius, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ImageView>(R.id.header_icon).apply {
            // Tints the header's background with the current theme colour; the icon is replaced
            // only when the config supplies one.
            background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)
            configs?.icon?.let { setImageResource(it) }
        }
        view.findViewById<Button>(R.id.cancel_btn).text = t("Label_wdaa_cancel")
        // switchMapCompletable drops the drawing of the previous state as soon as a new state
        // arrives. Errors are only logged, and they end the subscription.
        disposables += viewModel.uiState
            .observeOn(AndroidSchedulers.mainThread())
            .switchMapCompletable(CheckinNoniusStateHandler(this, view))
            .subscribeErrors(TAG, "uiState")
    }

    /** The guest picked one of several stays. */
    fun select(reservation: HubAuthenticationResponse) {
        // When no stays have been stored, the pick is ignored.
        reservationData?.let { viewModel.selectStay(reservation, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose leaves the composite usable, so a recreated view can subscribe
        // again.
        disposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model's subscriptions and any running check-in coroutine end with the fragment
        // itself, not with its view.
        viewModel.disposable.dispose()
        coroutineContext.cancel()
    }

    internal fun finish(result: Int) {
        // Does nothing once the fragment is detached. The result is set before finish so the
        // caller receives it.
        activity?.run {
            setResult(result)
            finish()
        }
    }
}

/** VALIDATE: checks the form, then checks in with what was typed. */
internal class ValidateClick(private val handler: CheckinNoniusStateHandler, private val form: ReservationForm) {
    operator fun invoke(view: View) {
        // validateForm returns the list of problems; any entry stops the check-in here.
        if (form.formUI.validateForm().isNotEmpty()) return
        val r = form.result()
        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "VALIDATE", null)
        // Runs in the fragment's scope, so leaving the screen cancels a check-in still in
        // progress.
        handler.fragment.launch { handler.fragment.viewModel.checkin(r.reservation, r.lastName, r.roomNumber) }
    }
}

/** OK on success: on to the feature that asked for the check-in, if any. */
internal class SuccessClick(private val handler: CheckinNoniusStateHandler, private val state: CheckinNoniusViewState.Success) {
    operator fun invoke(view: View) {
        // With no pending intent, the dialog only closes with RESULT_OK.
        state.pendingIntent?.let {
            CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CONTINUE_TO_FEATURE", handler.fragment.configs?.feature)
            handler.fragment.startActivity(it)
        }
        handler.fragment.finish(Activity.RESULT_OK)
    }
}

/**
 * Cancelling the form before any check-in ends the screen with RESULT_CANCELED.
 */
internal class CancelFromInput(private val fragment: CheckinNoniusDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
        fragment.finish(Activity.RESULT_CANCELED)
    }
}

internal class CancelFromSuccess(private val fragment: CheckinNoniusDialogFragment, private val handler: CheckinNoniusStateHandler) : View.OnClickListener {
    /**
     * The check-in already succeeded, so declining the follow-up feature still ends with
     * RESULT_OK.
     */
    override fun onClick(v: View) {
        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FEATURE", fragment.configs?.feature)
        fragment.finish(Activity.RESULT_OK)
    }
}

internal class CancelFromError(private val fragment: CheckinNoniusDialogFragment) : View.OnClickListener {
    /**
     * Logs the same event as cancelling the form and ends with RESULT_CANCELED.
     */
    override fun onClick(v: View) {
        CheckinNoniusAnalytics.analytics.event("USER_VALIDATION", "CANCEL_FORM", null)
        fragment.finish(Activity.RESULT_CANCELED)
    }
}

/**
 * Runs [onValid] when the device meets the hotel's requirements (its Wi-Fi); otherwise first shows
 * [CheckNoniusRequirementsDialog] until they are met (nothing is emitted when the guest cancels).
 */
fun <T : Any> CheckinNoniusRepositoryInterface.validateRequirementsWithDialog(
    context: FragmentActivity,
    @DrawableRes icon: Int?,
    iconUrl: String?,
    title: CharSequence,
    onValid: () -> Single<T>
): Maybe<T> = hasRequirements.firstOrError().flatMapMaybe { ok ->
    if (ok) onValid().toMaybe()
    else CheckNoniusRequirementsDialog.obs(context, icon, iconUrl, title).flatMapSingleElement { onValid() }
}
