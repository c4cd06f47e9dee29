/*
 * Shows the user's stays as one list: a header row, an inline reservation form row and reservation
 * rows, all fed through an Observable into ReservationsListAdapter. When the activity is created,
 * two coroutines on the main dispatcher, tied to job, start. One fetches remote reservations for a
 * logged-in check-in state, stores those not yet saved locally and then reveals the list. The
 * other asks the repository to refresh. A reservation can be added from the inline row or from the
 * lazily built dialog; both go through addReservation, which locks the fields, shows a loading
 * state, rejects local duplicates and otherwise looks the reservation up on the server in
 * tryToAddNewReservation. Rx subscriptions gathered in disposables and the coroutine job are both
 * ended in onDestroy.
 */
package com.zalletra.stays

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.logCompleted
import com.renleren.common.extensions.logError
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.setGone
import com.renleren.common.extensions.vLogDisposed
import com.renleren.common.extensions.vLogSubscribe
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.ObservableSimpleAdapter
import com.zalletra.asButtonOverWhite
import com.zalletra.setElevation
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.GlideApp
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.ReservationForm
import com.zalletra.checkinpestana.CheckinPestanaIntegration
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.checkinpestana.CheckinPestanaState
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.common.PreCachingLinearLayoutManager
import com.zalletra.common.StaysAnalytics
import com.zalletra.forms.TextField
import com.zalletra.stays.Bd.ReservationsRepository
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Acts as its own CoroutineScope, so every bare launch in this class runs on the main thread under
 * job and is cancelled together with it in onDestroy.
 */
class StaysActivity : AppCompatActivity(), CoroutineScope {
    companion object {
        private val TAG = StaysActivity::class.java.simpleName

        /**
         * Blocks until the entity configuration is loaded, giving up after a short timeout.
         * Returns null if it isn't available.
         */
        private fun blockingGetLoadedStatus(): EntityConfig.Status.Loaded? {
            val duration = CFDuration(1, Calendar.SECOND)
            // Keeps only Loaded statuses and takes the first one, holding the caller's thread
            // until it arrives or the timeout fires. A timeout or stream error is rewrapped as an
            // IllegalStateException carrying EntityConfig.TAG. toMaybe plus onErrorComplete then
            // turn that error into an empty result, so blockingGet returns null instead of
            // throwing.
            return EntityConfig.status.mapNotNull { it as? EntityConfig.Status.Loaded }.firstOrError()
                    .timeout(duration.value, duration.asTimeUnit)
                    .onErrorResumeNext(Function<Throwable, SingleSource<EntityConfig.Status.Loaded>> {
                        Single.error(IllegalStateException("${EntityConfig.TAG}: blockingGet", it))
                    })
                    .toMaybe()
                    .onErrorComplete()
                    .blockingGet()
        }

        /**
         * Yields the loaded entity's imageUrlEntity, or null when the status is not loaded in
         * time, the entity is null or any exception escapes. Callers pass null on to Glide, which
         * then loads the placeholder drawable.
         */
        private fun getEntityImage(): String? {
            var entityImage: String? = null
            try {
                entityImage = blockingGetLoadedStatus()?.entity?.imageUrlEntity
            } catch (e: Exception) {
            }
            return entityImage
        }

        /**
         * A single ReservationFormRow with id 2; the header row uses id 1, so the two sections
         * keep distinct ids.
         */
        fun getSectionReservationForm() = listOf<StaysRowVM>(
                StaysRowVM.ReservationFormRow(
                        id = 2,
                        reservationHint = t("reservation_nr"),
                        nameHint = t("Label_wdaa_last_name"),
                        btnName = t("Add_reservation")
                )
        )

        /**
         * Calls getEntityImage, so building the header can block for up to the status timeout; the
         * lazy sectionHeader makes this happen once per activity.
         */
        fun getSectionHeader() = listOf<StaysRowVM>(
                StaysRowVM.HeaderRow(
                        1,
                        t("YOUR_STAYS_TITLE"),
                        getEntityImage(),
                        t("YOUR_STAYS_EXPLANATION")
                )
        )
    }

    /**
     * Both dialog layouts are assigned only inside getDialogReservationForm, so they are valid
     * only once dialogAddReservation has been created. resetLoading and activateLoading read them
     * only after checking isShowing, which forces that creation first.
     */
    private lateinit var ll_buttons_dialog: LinearLayout
    private lateinit var ll_loading: LinearLayout
    private lateinit var navbar: NavBar
    private lateinit var rvMainList: RecyclerView

    /**
     * Inner so that its constructor can call the activity's reservationsListRenderer and
     * reservationsListModels; init registers the row models for this adapter before any binding
     * happens.
     */
    inner class ReservationsListAdapter(context: Context, observable: Observable<List<StaysRowVM>>) : ObservableSimpleAdapter<StaysRowVM>(context, observable, reservationsListRenderer()) {
        init {
            models(reservationsListModels(this))
        }
    }

    /**
     * Computed on first access and kept for the activity's lifetime.
     */
    internal val sectionReservationForm: List<StaysRowVM> by lazy { getSectionReservationForm() }

    internal val sectionHeader: List<StaysRowVM> by lazy { getSectionHeader() }

    /**
     * The first read of this property builds the dialog and fills ll_buttons_dialog and
     * ll_loading. That first read can come from showReservationForm, resetLoading or
     * activateLoading, since each of them checks isShowing.
     */
    private val dialogAddReservation: Dialog by lazy { getDialogReservationForm(this) }
    /**
     * Koin resolves these lazily on first use, so none of them is looked up before onCreate
     * touches it.
     */
    private val noniusRepo: CheckinNoniusRepositoryInterface by inject()
    val reservationsRepository: ReservationsRepository by inject()
    private val checkinRepository: CheckinPestanaRepositoryInterface by inject()

    /**
     * Evaluated on every access, combining job with the main dispatcher; declaring job below is
     * fine because it is read only when a coroutine is launched.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    val job = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dispatchers.Main posts the coroutine instead of running it inline. checkReservations
        // therefore starts only after onCreate returns, once initUI has set the layout that
        // updateUI looks up.
        launch {
            checkReservations()
        }
        initUI()
        launch {
            // Runs as a separate coroutine, independent of checkReservations; neither waits for
            // the other.
            reservationsRepository.refreshReservations(checkinRepository)
        }

        StaysAnalytics.analytics.screen(this, "STAYS_LIST")
    }

    /**
     * Takes the current check-in state with blockingFirst, off the main thread. Only a LoggedIn
     * state triggers the remote fetch, which uses the profile's membership number and a value read
     * from the loaded entity's additional configs; a failed fetch adds no reservations. updateUI
     * runs at the end whether or not the user is logged in.
     */
    internal suspend fun checkReservations() {
        val checkinPestanaState = withContext(Dispatchers.IO) { checkinRepository.stateObs.blockingFirst() }

        //Checkin Pestana
        if (checkinPestanaState is CheckinPestanaState.LoggedIn) {
            val loadedStatus = withContext(Dispatchers.IO) { blockingGetLoadedStatus() }

            // A missing config entry, an unloaded entity or a null membership number each fall
            // back to an empty string rather than skipping the call.
            val reservationsPestana = checkinRepository.getPestanaReservations(
                    loadedStatus?.settings?.additionalConfigs?.get("PESID") as String?
                            ?: "",
                    checkinPestanaState.profile.membershipnumber ?: "").onErrorReturnItem(emptyList()).await()

            // Deduplicates by confirmation number against the local repository; a null number is
            // checked as an empty string. Only reservations not found locally are converted and
            // stored.
            reservationsPestana.forEach { reservation ->
                if (!reservationsRepository.checkIfReservationAlreadyExists(reservation.confirmationNumber ?: "")) {
                    addUserReservationsFromServer(reservation)
                }
            }

        }
        updateUI()
    }


    /**
     * Reveals the list once loading is done; it touches views, so it must run on the main thread,
     * which the Main-dispatched caller guarantees.
     */
    private fun updateUI() {
        // configuração da UI
        // Faz com que não continue a aparecer o progress bar depois da logica ser resolvida
        findViewById<ProgressBar>(R.id.progressBarLoading).setGone(true)
        findViewById<RecyclerView>(R.id.rv_main).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both coroutines launched in onCreate; the GlobalScope launch in addReservation
        // is outside job and is not cancelled here.
        job.cancel()
        // clear disposes every subscription added by bindReservationForm while leaving the
        // container usable.
        disposables.clear()
    }

    /**
     * Collects the subscriptions created in bindReservationForm. Each bind first drops those of the
     * previous bind, and onDestroy drops the last ones.
     */
    val disposables = CompositeDisposable()

    private fun initUI() {
        setContentView(R.layout.stays_main)

        navbar = findViewById(R.id.navbar_stays)
        initNavbar(navbar)

        findViewById<RecyclerView>(R.id.rv_main).let {
            //build the LayoutManager
            it.layoutManager = PreCachingLinearLayoutManager(this)
            it.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            // Converts 2 dp to pixels; for example, a density of 3 gives a scrollbar 6 px wide.
            it.scrollBarSize = (2 * ImageUtils.getDensity()).roundToInt()
            rvMainList = it
        }

        // The first read of staysAdapter creates the adapter and, through it, the lazy
        // reservationsObservable.
        rvMainList.adapter = staysAdapter
    }

    /**
     * Disables whichever fields were passed, so they cannot be edited while a request is running,
     * and switches to the loading layout. It then checks the raw reservation number against the
     * local store. On a duplicate it undoes both steps and shows a message. Otherwise it hands off
     * to tryToAddNewReservation, whose finally block re-enables the fields.
     */
    private fun addReservation(
            reservationNumber: String,
            lastName: String,
            reservation: AppCompatEditText? = null,
            name: AppCompatEditText? = null,
            reservationPopup: TextField? = null,
            namePopup: TextField? = null
    ) {
        reservation?.isEnabled = false
        reservationPopup?.isEnabled = false
        name?.isEnabled = false
        namePopup?.isEnabled = false

        activateLoading()

        if (reservationsRepository.checkIfReservationAlreadyExists(reservationNumber)) {
            resetLoading()
            reservation?.isEnabled = true
            reservationPopup?.isEnabled = true
            name?.isEnabled = true
            namePopup?.isEnabled = true
            CodeUtils.toast(t("Reservation_already_exists"))
            return
        }

        // GlobalScope keeps this search outside job, so onDestroy does not cancel it; it runs on
        // the default dispatcher, which is why the methods it calls post their view work to the UI
        // thread.
        GlobalScope.launch {
            tryToAddNewReservation(reservationNumber, lastName, reservation, name, reservationPopup, namePopup)
        }
    }

    private fun getDialogReservationForm(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.stays_dialog_add_reservation)
        // With a null background only the layout's own views are drawn behind the content.
        dialog.window!!.setBackgroundDrawable(null)
        // Makes the window resize when the keyboard opens, so the form fields and buttons stay
        // reachable.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Start reservation form and set into the dialog
        val reservationForm = ReservationForm(context)
        // ui pairs the form's view with a Completable; the view is inserted here and the
        // Completable is subscribed to further down.
        val (form, rxForm) = reservationForm.ui
        dialog.findViewById<LinearLayout>(R.id.edittexts_layout).addView(form)

        val positiveBtn = dialog.findViewById<Button>(R.id.positive_btn_dialog)
        val cancelBtn = dialog.findViewById<Button>(R.id.cancel_btn_dialog)
        val status = dialog.findViewById<AppCompatTextView>(R.id.status_tv_dialog)
        ll_buttons_dialog = dialog.findViewById<LinearLayout>(R.id.ll_buttons_dialog)
        ll_loading = dialog.findViewById<LinearLayout>(R.id.ll_loading)

        positiveBtn.text = t("Add")
        positiveBtn.setOnClickListener {
            //Validate reservation form before calling the function to add a new reservation
            val errors = reservationForm.formUI.validateForm()
            // With any validation error, the click does nothing further here.
            if (errors.isEmpty()) {
                val result = reservationForm.result()

                val reservationNr = result.reservation
                val guestLastName = result.lastName

                //Set errors on textfields if needed
                val namePopupField = (reservationForm.ui.first.getChildAt(0) as LinearLayout).getChildAt(1) as TextField
                val reservationPopupField = (reservationForm.ui.first.getChildAt(1) as LinearLayout).getChildAt(1) as TextField

                addReservation(reservationNr, guestLastName, reservationPopup = reservationPopupField, namePopup = namePopupField)
            }
        }

        // findViewById on the button finds the button itself, since a view matches its own id.
        cancelBtn.findViewById<Button>(R.id.cancel_btn_dialog).also { btn ->
            btn.text = t("Cancel")
        }
        cancelBtn.findViewById<Button>(R.id.cancel_btn_dialog).setOnClickListener {
            dismissDialogAddReservationIfNeeded()
        }

        status.text = t("YOUR_STAYS_EXPLANATION")

        // Subscribe and dispose logging hooks are attached only when canLog is true; otherwise the
        // form Completable is used as it is.
        var rxObservable: Completable = rxForm
        if (canLog) rxObservable = rxObservable.doOnSubscribe { vLogSubscribe(TAG, "getDialogReservationForm->Form") }
        if (canLog) rxObservable = rxObservable.doOnDispose { vLogDisposed(TAG, "getDialogReservationForm->Form") }

        // Completion is ignored; errors are only logged under the dialog's tag.
        val disposable = rxObservable.subscribe(
                Functions.EMPTY_ACTION,
                logError(TAG, "getDialogReservationForm->Form")
        )

        // The form subscription lives only until the dialog is dismissed.
        dialog.setOnDismissListener { disposable.dispose() }

        return dialog
    }

    private fun initNavbar(navbar: NavBar) = navbar.apply {

        // Sets navBar title
        setTitle(t("YOUR_STAYS"))

        // Set elevation
        setElevation(true)

        // Sets navBar right button
        val rightBtnDrawable = ContextCompat.getDrawable(this@StaysActivity, R.drawable.ic_plus_topbar)!!
        // Registers the drawable and click handler first; noRightButton then hides the button at
        // once. The handler stays registered until showTopBarRightBtn(true) shows the button
        // again.
        setRightButton(rightBtnDrawable) { showReservationForm() }
        noRightButton()

        // Sets navBar back button
        setBackButton()
    }

    /**
     * Called from a UI click, so resetLoading runs immediately. Because the dialog is not yet
     * showing at that point, resetLoading takes its inline-form branch. On first use this call
     * also builds the lazy dialog.
     */
    private fun showReservationForm() {
        resetLoading()
        dialogAddReservation.show()
    }

    /**
     * Function that manages the top bar right button
     */
    internal fun showTopBarRightBtn(show: Boolean) {
        runOnUiThread {

            // "Hide keyboard" logic
            val current = currentFocus

            if (current != null) {
                if (current is EditText) {
                    // Making the parent focusable in touch mode gives focus somewhere to go when
                    // the EditText clears it, so the field does not immediately regain focus.
                    val root: View? = current.parent as? ViewGroup
                    root?.isFocusableInTouchMode = true
                    current.clearFocus()

                    val imm = current.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(current.windowToken, 0)

                } else {
                    val imm = current.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(current.windowToken, 0)
                }
            }


            //Show/Hide rightButtonPlus logic
            when (show) {
                true -> {
                    navbar.showRightButton()
                }

                false -> {
                    navbar.noRightButton()
                    navbar.setSpaceOnRight()
                }
            }
        }
    }

    /**
     * Hides the image, state label and hotel name before anything else, so a recycled row view
     * starts without them; they reappear only through the checks below.
     */
    fun bindReservation(data: StaysRowVM.ReservationRow, itemView: View) {
        //Hidden until it has the correct parameters for showing it
        itemView.findViewById<AppCompatImageView>(R.id.iv_current_stays_img).visibility = View.GONE
        itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).visibility = View.GONE
        itemView.findViewById<AppCompatTextView>(R.id.tv_hotel_name).visibility = View.GONE

        //Logic to show/hide the Hotel Name header
        if (data.showHeaderName) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_hotel_name).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.tv_hotel_name).text = data.entityName
        }

        //Logic to show/hide the Hotel State and Image if the hotel is "current"
        if (data.showHeaderState) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).visibility = View.VISIBLE
            // State 1 shows the current-stays label and the entity image, 2 the upcoming label and
            // 3 the previous label. Only state 1 makes the image visible.
            when (data.reservationsState) {
                1 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).text = t("Current_stays")
                    itemView.findViewById<AppCompatImageView>(R.id.iv_current_stays_img).visibility = View.VISIBLE

                    // This can block the binding thread for up to the entity status timeout
                    // whenever a current-stay row is bound.
                    val currentStaysImage = getEntityImage()

                    setImageCurrentStay(currentStaysImage, itemView.findViewById(R.id.iv_current_stays_img))
                }

                2 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).text = t("Upcoming_stays")
                }

                3 -> {
                    itemView.findViewById<AppCompatTextView>(R.id.tv_reservations_state).text = t("Previous_stays")
                }
            }
        }

        //Check In translation info
        itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).text = t("Check_in")
        // Formats with the fixed pattern year-month-day, with a four-digit year and zero-padded
        // month and day.
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_in).text =
                data.check_in_date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        //Check Out translation info
        itemView.findViewById<AppCompatTextView>(R.id.tv_check_out).text = t("Check_out")
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_out).text =
                data.check_out_date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))

        //Reservation Code info
        itemView.findViewById<AppCompatTextView>(R.id.tv_reservation_code).text = if (data.roomNumber != null) "${data.roomNumber} \u2022 ${data.reservationCode}" else data.reservationCode

        //Online check-in is offered while its limit is still ahead and the last name is known,
        // otherwise the row shows the details button
        if (data.onlineCheckinLimit?.isAfter(OffsetDateTime.now()) == true && data.lastName != null) {
            itemView.findViewById<ImageView>(R.id.end_button_iv).setImageResource(R.drawable.icon_online_check_in)
            itemView.findViewById<AppCompatTextView>(R.id.end_button_tv).text =
                    t("ONLINE_CHECK_IN")

            itemView.findViewById<LinearLayout>(R.id.end_button).setOnClickListener {

                StaysAnalytics.analytics.event("YOUR_STAYS", "CLICKED_CHECKIN", null)

                // Passes the reservation code, last name and hotel code; lastName is non-null here
                // because of the check above.
                CheckinPestanaIntegration.toActivity(this@StaysActivity,
                    data.reservationCode, data.lastName, data.hotelCode)
            }
        } else {
            itemView.findViewById<ImageView>(R.id.end_button_iv).setImageResource(R.drawable.icon_feedback)
            itemView.findViewById<AppCompatTextView>(R.id.end_button_tv).text =
                    t("Details")
            itemView.findViewById<LinearLayout>(R.id.end_button).setOnClickListener { btnReservationClick(data) }
        }

        // A tap anywhere on the row opens the details screen, separately from the end button.
        itemView.findViewById<LinearLayout>(R.id.reservation_row).setOnClickListener {
            btnReservationClick(data)
        }
    }

    /**
     * Enables the add button only while both fields are non-empty. textChanges emits the current
     * text as soon as it is subscribed to, and combineLatest then has both values at once, so the
     * button starts disabled for empty fields.
     */
    fun bindReservationForm(data: StaysRowVM.ReservationFormRow, itemView: View) {
        disposables.clear()
        val btnAdd = itemView.findViewById<Button>(R.id.btn_add_reservation)
        val editReservation = itemView.findViewById<AppCompatEditText>(R.id.et_reservation)
        val editLastName = itemView.findViewById<AppCompatEditText>(R.id.et_last_name)
        editReservation.hint = data.reservationHint
        editLastName.hint = data.nameHint
        val hasReservation = editReservation.textChanges().map { it.isNotEmpty() }
        val hasLastName = editLastName.textChanges().map { it.isNotEmpty() }

        // Combine the two streams
        val disposable = Observable.combineLatest(
                hasReservation, hasLastName,
                BiFunction<Boolean, Boolean, Boolean> { t1, t2 -> t1 && t2 }
        )

                // Update add button state
                .doOnNext { btnAdd.isEnabled = it }

                .let { when {
                    canLog -> it.doOnSubscribe { vLogSubscribe(TAG, "add_reservation") }
                    else -> it
                }}

                .subscribe(
                        { /* result has been updated */ },
                        logError(TAG, "add_reservation"),
                        logCompleted(TAG, "add_reservation")
                )

        // Kept until the next bind or onDestroy.
        disposables += disposable

        btnAdd.text = data.btnName
        AppObservables.currentTheme.asButtonOverWhite(btnAdd) // Set button theme
        btnAdd.setOnClickListener {
            // Passes the raw, untrimmed field text, and the views themselves so that
            // addReservation can lock and unlock them.
            addReservation(editReservation.text.toString(), editLastName.text.toString(),
                    reservation = editReservation, name = editLastName)
        }

        // if checkin pestana is not active, try to get user info and sync with server
        if (!checkinRepository.active) {

            // switchMapCompletable drops the work started for the previous state whenever the
            // state emits again.
            disposables += noniusRepo.state.switchMapCompletable(switchMapper(editLastName, editReservation)).subscribe()

        }
    }

    fun bindHeader(data: StaysRowVM.HeaderRow, itemView: View) {
        //Glide logic for the Hotel Image
        GlideApp.with(this)
                .load(data.urlImage ?: R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .transform(MultiTransformation(CenterCrop(),
                        RoundedCorners((10 * ImageUtils.getDensity()).roundToInt())
                ))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(itemView.findViewById<AppCompatImageView>(R.id.iv_img_stays))

        //Stays Header Title info
        itemView.findViewById<AppCompatTextView>(R.id.tv_title_stays).text = data.title

        //Stays Header Text info
        itemView.findViewById<AppCompatTextView>(R.id.tv_explanation_stays).text = data.explanation
    }

    /**
     * Uses the same Glide pipeline as bindHeader, targeting the current-stay image on a
     * reservation row.
     */
    private fun setImageCurrentStay(imageUrl: String?, imageCurrentStay: ImageView) {
        GlideApp.with(this)
                .load(imageUrl
                        ?: R.drawable.placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.IMMEDIATE)
                .dontTransform()
                .transform(
                        MultiTransformation(
                                CenterCrop(),
                                RoundedCorners((10 * ImageUtils.getDensity()).roundToInt())
                        )
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageCurrentStay)
    }

    private fun btnReservationClick(reservation: StaysRowVM.ReservationRow) {
        // The details screen receives only the reservation code, under the key RESERVATION_CODE.
        startActivity(Intent(this, StaysDetails::class.java)
                .putExtra("RESERVATION_CODE", reservation.reservationCode))
    }

    /**
     * Posts to the UI thread because tryToAddNewReservation calls it from a background coroutine.
     * It dismisses and hides the keyboard only if the dialog is showing, so a second call does
     * nothing.
     */
    private fun dismissDialogAddReservationIfNeeded() {
        runOnUiThread {
            if (dialogAddReservation.isShowing) {
                dialogAddReservation.dismiss()

                // "Hide keyboard" logic
                val current = currentFocus

                if (current != null) {
                    if (current is EditText) {
                        val root: View? = current.parent as? ViewGroup
                        root?.isFocusableInTouchMode = true
                        current.clearFocus()

                        val imm = current.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(current.windowToken, 0)

                    } else {
                        val imm = current.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(current.windowToken, 0)
                    }
                }
            }
        }
    }

    //function that prepares a new reservation to be added to the DB
    private fun addUserReservationsFromServer(reservationFromServer: Reservation) {
        // Any failure during conversion or storage is swallowed, so that server reservation is
        // skipped and the caller's loop moves on. Failures include a missing hotel mapping, a null
        // arrival or departure, or an error from put.
        try {
            // Check-in is the start of the arrival day and check-out is 12:00 on the departure
            // day, both in the device's zone. Online check-in bounds keep null when the server
            // sends none.
            val reservation = com.zalletra.stays.Bd.Reservation(
                    null,
                    hotel = StaysIntegration.pesId2EntityNameCache?.get(reservationFromServer.hotelcode)
                            ?: throw IllegalArgumentException("Hotel '${reservationFromServer.hotelcode}' not yet supported"),
                    hotelCode = reservationFromServer.hotelcode,
                    checkinDate = reservationFromServer.arrival?.atStartOfDay()!!.atZone(ZoneId.systemDefault()).toOffsetDateTime(),
                    checkoutDate = reservationFromServer.departure?.atTime(12, 0)!!.atZone(ZoneId.systemDefault()).toOffsetDateTime(),
                    onlineCheckinStart = reservationFromServer.onlineCheckinStart?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                    onlineCheckinEnd = reservationFromServer.onlineCheckinEnd?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                    reservationCode = reservationFromServer.confirmationNumber ?: "",
                    lastName = reservationFromServer.guest?.lastname,
                    guestName = "${reservationFromServer.guest?.firstname.orEmpty()} ${reservationFromServer.guest?.lastname.orEmpty()}".trim(),
                    roomName = reservationFromServer.roomTypeName,
                    roomNumber = reservationFromServer.roomNumber,
                    stage = reservationFromServer.stage,
                    ratePlanName = reservationFromServer.rateDetails
            )
            reservationsRepository.put(reservation)
        } catch (all: Throwable) {
        }
    }

    //function that prepares a new reservation to be added to the DB
    @Suppress("TooGenericExceptionCaught")
    internal suspend fun tryToAddNewReservation(
            reservationNumber: String,
            lastName: String,
            reservation: AppCompatEditText? = null,
            name: AppCompatEditText? = null,
            reservationPopup: TextField? = null,
            namePopup: TextField? = null) {
        try {
            // await suspends until the server search returns, and rethrows its error into the
            // catch below.
            val reservationFromServer = checkinRepository.searchReservation(reservationNumber, lastName).await()

            // The conversion matches addUserReservationsFromServer. An unmapped hotel code or a
            // missing arrival or departure throws here, before the dialog is dismissed or anything
            // is stored.
            val reservation = com.zalletra.stays.Bd.Reservation(
                    null,
                    hotel = StaysIntegration.pesId2EntityNameCache?.get(reservationFromServer.hotelcode)
                            ?: throw IllegalArgumentException("Hotel '${reservationFromServer.hotelcode}' not yet supported"),
                    hotelCode = reservationFromServer.hotelcode,
                    checkinDate = reservationFromServer.arrival?.atStartOfDay()!!.atZone(ZoneId.systemDefault()).toOffsetDateTime(),
                    checkoutDate = reservationFromServer.departure?.atTime(12, 0)!!.atZone(ZoneId.systemDefault()).toOffsetDateTime(),
                    onlineCheckinStart = reservationFromServer.onlineCheckinStart?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                    onlineCheckinEnd = reservationFromServer.onlineCheckinEnd?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                    reservationCode = reservationFromServer.confirmationNumber ?: "",
                    lastName = reservationFromServer.guest?.lastname,
                    guestName = "${reservationFromServer.guest?.firstname.orEmpty()} ${reservationFromServer.guest?.lastname.orEmpty()}".trim(),
                    roomName = reservationFromServer.roomTypeName,
                    roomNumber = reservationFromServer.roomNumber,
                    stage = reservationFromServer.stage,
                    ratePlanName = reservationFromServer.rateDetails

            )

            // Whenever a reservation is added, make sure we give the buttons back, close the dialog and fetch the reservations
            resetLoading()
            dismissDialogAddReservationIfNeeded()

            // Stores only after the dialog has been dismissed; a failure in put still lands in the
            // catch below, after the dismissal.
            reservationsRepository.put(reservation)

            StaysAnalytics.analytics.event("YOUR_STAYS", "RESERVATION_ADDED", null)

        }

        //if error you can show an error or report back to user - translations needed
        catch (e: Throwable) {
            Log.e(TAG, e)

            // resetLoading posts to the UI thread, so calling it from this background coroutine is
            // allowed.
            resetLoading()

            CodeUtils.toast(t("Invalid_data_please_try_again"))

            StaysAnalytics.analytics.event("YOUR_STAYS", "FAILED_TO_ADD_RESERVATION", null)
        } finally {
            // Give the fields back to the user whatever the outcome
            this@StaysActivity.runOnUiThread {
                reservation?.isEnabled = true
                reservationPopup?.isEnabled = true
                name?.isEnabled = true
                namePopup?.isEnabled = true
            }
        }
    }

    /**
     * Chooses the dialog or the inline form by isShowing. The inline views are looked up with
     * null-tolerant calls, because the form row may not be in the view hierarchy at that moment.
     */
    private fun resetLoading() {
        runOnUiThread {
            if (dialogAddReservation.isShowing) {
                ll_buttons_dialog.visibility = View.VISIBLE
                ll_loading.visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_loading_form)?.setGone(true)
                findViewById<Button>(R.id.btn_add_reservation)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs directly on the calling thread and is only reached from addReservation, which click
     * listeners call on the UI thread.
     */
    private fun activateLoading() {
        if (dialogAddReservation.isShowing) {
            ll_buttons_dialog.visibility = View.GONE
            ll_loading.visibility = View.VISIBLE
        } else {
            // In the inline branch, each view is changed only when the other view exists: the add
            // button is hidden only if the loading row is found, and the loading row is shown only
            // if the button is found.
            findViewById<LinearLayout>(R.id.ll_loading_form)?.let {
                findViewById<Button>(R.id.btn_add_reservation).visibility = View.GONE
            }
            findViewById<Button>(R.id.btn_add_reservation)?.let {
                findViewById<LinearLayout>(R.id.ll_loading_form).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Built on first access, which happens when staysAdapter is created in initUI.
     */
    private val reservationsObservable: Observable<List<StaysRowVM>> by lazy { reservationsObservable() }

    /**
     * Created lazily on first access in initUI; it subscribes to reservationsObservable through
     * the adapter it builds.
     */
    private val staysAdapter: StaysActivity.ReservationsListAdapter by lazy {
        ReservationsListAdapter(this, reservationsObservable)
    }

}
