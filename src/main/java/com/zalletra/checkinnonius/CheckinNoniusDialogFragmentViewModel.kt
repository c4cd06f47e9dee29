/*
 * Drives a check-in dialog through two flows: a generic check-in by reservation, last name and
 * room, and a Pestana flow of login, reservation search and pre-check-in. Every screen is a
 * CheckinNoniusViewState held in uiState. States come from two sources: repository state changes,
 * which are converted with a minimum delay, and user actions, which push Validating and then
 * Success, Error or a list state. dismissError reads the current state and uses the error type to
 * decide which form to restore. The error classes carry the typed data needed to refill those
 * forms.
 */
package com.zalletra.checkinnonius

import androidx.lifecycle.ViewModel
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogError.LoginError
import com.zalletra.checkinnonius.CheckinDialogError.SearchReservationError
import com.zalletra.checkinnonius.CheckinNoniusViewState.Error
import com.zalletra.checkinnonius.CheckinNoniusViewState.Init
import com.zalletra.checkinnonius.CheckinNoniusViewState.Input
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaNewReservation
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaPreCheckinForm
import com.zalletra.checkinnonius.CheckinNoniusViewState.PestanaReservationList
import com.zalletra.checkinnonius.CheckinNoniusViewState.StaysList
import com.zalletra.checkinnonius.CheckinNoniusViewState.Success
import com.zalletra.checkinnonius.CheckinNoniusViewState.Validating
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.checkinpestana.CheckinPestanaState
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.PestanaCheckinUnavailableError
import com.zalletra.checkinpestana.PestanaLoginCredentials
import com.zalletra.checkinpestana.PestanaNotCheckedIn
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.Stage
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.serializeutils.FileStore
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.rx2.rxSingle
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDateTime

/**
 * configs supplies the feature mode, title and messages; getPestanaReservations asserts it is
 * non-null with !! and throws when it is missing.
 */
class CheckinNoniusDialogFragmentViewModel(var configs: CheckinDialogConfig? = null) : ViewModel(), KoinComponent {
    companion object {
        private val TAG = CheckinNoniusDialogFragmentViewModel::class.java.simpleName
    }

    /**
     * Lazy, so the mode is fixed at first use. The match is case-sensitive, unlike the "YourStays"
     * check, which ignores case.
     */
    internal val isPestanaPreCheckin: Boolean by lazy { configs?.feature == "Checkin Online" }

    internal val repo: CheckinNoniusRepositoryInterface by inject()
    internal val userRepo: UserRepositoryInterface by inject()
    private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()

    /**
     * Reading repo here resolves the injected repository during construction.
     */
    internal val store: FileStore<CheckinFieldsData> = repo.checkinFieldsStore

    /**
     * Starts at Init and replays the latest state to new subscribers; dismissError relies on this
     * to read the current screen.
     */
    val uiState = BehaviorSubject.createDefault<CheckinNoniusViewState>(Init)

    /**
     * Computed once from the constructor's configs; reassigning configs later does not change the
     * title.
     */
    internal val title: CharSequence = configs?.title ?: t("checkin_label")

    /**
     * Lazy, so the hotel code is read once on first use and later config changes are not seen.
     */
    val pestanaID: String by lazy { pestanaIdProvider() }

    /**
     * Subscribes at construction. Equal consecutive states are skipped, and a newer state cancels
     * a conversion that is still running. Each conversion takes at least 500 ms. Actions write to
     * the same subject, so a later repository emission replaces whatever an action pushed.
     */
    val disposable: Disposable = repo.state
            .distinctUntilChanged()
            .switchMapSingle { it.asyncMinTime { it.toViewState() } }
            .doOnNext { uiState.onNext(it) }
            .subscribeErrors(TAG, "repo")

    override fun onCleared() {
        disposable.dispose()
    }

    // Pre-checkin needs the online check-in window to be open; otherwise the guest must already be checked in.
    private fun isReservationValid(r: Reservation, now: LocalDateTime = LocalDateTime.now()): Boolean {
        return if (isPestanaPreCheckin) {
            // isAfter and isBefore are strict: a time exactly at onlineCheckinStart or
            // onlineCheckinEnd is rejected.
            r.stage == Stage.CHECKIN_READY.name && now.isAfter(r.onlineCheckinStart) && now.isBefore(r.onlineCheckinEnd)
        } else {
            r.stage == Stage.CHECKED_IN.name
        }
    }

    private fun validateReservation(r: Reservation, now: LocalDateTime = LocalDateTime.now()) {
        if (!isReservationValid(r, now))
            // The exception type depends on the mode; callers catch it and wrap it as a search
            // error.
            throw if (isPestanaPreCheckin) PestanaCheckinUnavailableError() else PestanaNotCheckedIn()
    }

    suspend fun getPestanaReservations(membershipNumber: String) {
        // The fetch runs in both branches, and its failure propagates to the caller. In
        // "YourStays" mode the result is not used.
        val reservations = pestanaRepo.getPestanaReservations(pestanaID, membershipNumber).await()
        val configs = configs!!
        // Compared ignoring case, so "yourstays" also selects the success page.
        if (configs.feature.equals("YourStays", true)) {
            pushState(
                    Success(
                            title = t("welcome_title"), checkinData = null,
                            additionalMessage = configs.successMessage,
                            button = configs.successContinueButton,
                            pendingIntent = configs.pendingIntent))
        } else {
            if (reservations.isEmpty())
                pushState(PestanaNewReservation())
            else
                pushState(PestanaReservationList(reservations))
        }
    }

    /**
     * Login shows Validating first. An "OK" status with a profile records LoggedIn and moves on to
     * the reservation list. Any other response records NoCheckin. Every failure becomes a
     * LoginError carrying the credentials, so dismissError can reopen the login form filled in.
     */
    suspend fun pestanaLogin(credentials: PestanaLoginCredentials) {

        // Appends " @ " with a non-breaking space and the configured URL, or "null" when no
        // enabled state exists. A null error text also shows as "null".
        fun loginError(error: String? = null, throwable: Throwable? = null) = error.let {
            CheckinDialogError.LoginError(
                    error = it + " @\u00a0" + pestanaRepo.enabledStateOrNull?.config?.url,
                    credentials = credentials,
                    throwable = throwable)
        }

        pushState(Validating(title))

        try {
            val response = pestanaRepo.pestanaLogin(credentials).await()
            // The inner try catches failures after a successful call, including the reservation
            // fetch. The outer try catches failures of the login call itself.
            try {
                val cod = response?.status?.cod
                val profile = response?.profile
                if (cod == "OK" && profile != null) {
                    pestanaRepo.updatePestanaCheckinState(CheckinPestanaState.LoggedIn(profile))
                    // A profile without a membership number is searched with an empty string.
                    getPestanaReservations(profile.membershipnumber ?: "")
                } else {
                    pestanaRepo.updatePestanaCheckinState(CheckinPestanaState.NoCheckin)
                    pushState(Error(loginError(response?.status?.toString())))
                }
            } catch (e: Exception) {
                pushState(Error(loginError(e.toString())))
            }
        } catch (e: Exception) {
            pushState(Error(loginError(e.toString())))
            return
        }
    }

    private suspend fun loadStoredFieldData() =
            store.read() ?: CheckinFieldsData(if (AppObservables.isDemo) repo.demoReservationId else null)

    /**
     * hotelCode defaults to the Pestana hotel code, which validate relies on.
     */
    suspend fun searchPestanaReservationAndSwitchState(reservation: String, surname: String, hotelCode: String? = pestanaID) {

        try {
            // The local shadows the parameter only inside try, so the catch block stores the typed
            // reservation string.
            val reservation = pestanaRepo.searchReservation(reservation, surname, hotelCode).await()
            validateAndActOnPestanaReservation(reservation)
        } catch (e: Exception) {
            // Validation and check-in failures land here as well, keeping the typed values so the
            // new-reservation form can be refilled.
            pushState(
                    Error(CheckinDialogError.SearchReservationError(
                            throwable = e,
                            data = CheckinFieldsData(reservation, surname))))
        }

    }

    private fun pushState(newState: CheckinNoniusViewState) {
        // Every direct transition goes through this single write to uiState.
        uiState.onNext(newState)
    }

    internal suspend fun validateAndActOnPestanaReservation(reservation: Reservation) {
        // Throws before any state is pushed, so the caller's catch decides what the user sees.
        validateReservation(reservation)

        if (isPestanaPreCheckin) {
            pushState(PestanaPreCheckinForm(reservation))
        } else {
            // Check-in uses repo as well as pestanaRepo. The success title appends the guest's
            // name with title, e.g. "<welcome> Mr X!".
            val checkedInReservation = pestanaRepo.checkIn(repo, reservation)
            pushState(Success(
                    title = "${t("welcome_title")} ${reservation.guest?.nameWithTitle}!", checkinData = checkedInReservation.checkinData,
                    additionalMessage = configs?.successMessage,
                    pendingIntent = configs?.pendingIntent,
                    button = configs?.successContinueButton))
        }
    }

    /**
     * Only Validating and failures are pushed here; no state is pushed on success.
     */
    suspend fun checkinPestana(reservation: Reservation, preCheckinData: PesCheckinFieldsData) {
        pushState(Validating(title))
        try {
            repo.preCheckInPestana(reservation, preCheckinData).await()
        } catch (e: Exception) {
            pushState(Error(e))
        }
    }

    suspend fun checkin(reservation: CharSequence?, lastName: CharSequence?, roomNumber: CharSequence?) {
        pushState(Validating(title))
        // The fields are saved before the request so that dismissing an error restores them. A
        // null CharSequence is stored as the text "null".
        store.writeSync(CheckinFieldsData(reservation.toString(), lastName.toString(), roomNumber.toString()))
        try {
            // A null result or null stays pushes nothing. A single stay is saved at once; two or
            // more show the list.
            repo.checkIn(reservation.toString(), lastName.toString(), roomNumber.toString()).await()?.let {
                if (it.stays != null) {
                    if (it.stays.size == 1) {
                        selectStay(it.stays.first(), it)
                    } else {
                        pushState(StaysList(it))
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Error checkin [$reservation/$lastName/$roomNumber]", e)
            pushState(Error(e))
            return
        }
    }

    suspend fun selectReservation(reservation: Reservation) {
        try {
            // Failures carry empty field data, so dismissing shows a blank new-reservation form.
            validateAndActOnPestanaReservation(reservation)
        } catch (e: Exception) {
            pushState(
                    Error(CheckinDialogError.SearchReservationError(
                            throwable = e,
                            data = CheckinFieldsData())))
        }
    }

    /**
     * Not suspending: saveCheckin runs on the caller's thread, and only exceptions it throws
     * synchronously are shown as Error.
     */
    fun selectStay(reservation: HubAuthenticationResponse, reservationData: CheckinNoniusRepository.CustomStayObject) {
        pushState(Validating(title))
        try {
            repo.saveCheckin(reservation, reservationData)
        } catch (e: Exception) {
            pushState(Error(e))
        }
    }

    suspend fun dismissError() {
        // The BehaviorSubject replays its latest value, so this returns the current state
        // immediately.
        val state = uiState.awaitFirst()
        if (state is Error) {
            when (val error = state.error) {
                is LoginError -> pushState(Input(title, pestanaLoginData = error.credentials))
                is SearchReservationError -> {
                    pushState(PestanaNewReservation(error.data))
                }
                else -> pushState(Input(title, existingData = loadStoredFieldData()))
            }
        } else {
            // A non-error state is only logged and toasted; the screen stays unchanged.
            Log.w(TAG, "Error state not handled: $state")
            CodeUtils.toast("Error state not handled: $state")
        }
    }

    /** Searches the reservation typed in the Pestana "new reservation" form. */
    suspend fun validate(result: ReservationFormResult) =
            searchPestanaReservationAndSwitchState(result.reservation, result.lastName)

    /** The Pestana hotel code of the current entity, "" when there is none. */
    private fun pestanaIdProvider(): String = pestanaRepo.enabledStateOrNull?.config?.hotel ?: ""

    /** The dialog state for a check-in state: the form, or the success page. */
    private suspend fun CheckinNoniusState.toViewState(): CheckinNoniusViewState = when (this) {
        // The branches are exhaustive. The form reloads the stored fields, and the success page
        // takes its texts from configs.
        CheckinNoniusState.NoCheckin -> Input(title, existingData = loadStoredFieldData(), additionalMessage = configs?.initialMessage)
        is CheckinNoniusState.CheckedIn -> Success(
                title = t("welcome_title"), checkinData = checkinData,
                additionalMessage = configs?.successMessage,
                button = configs?.successContinueButton,
                pendingIntent = configs?.pendingIntent)
    }
}

/** Runs [block] off the caller's thread, emitting no sooner than [minMillis] after subscription. */
internal fun <T, R : Any> T.asyncMinTime(minMillis: Long = 500, block: suspend (T) -> R): Single<R> =
        rxSingle { block(this@asyncMinTime) }
                .zipWith(Single.timer(minMillis, TimeUnit.MILLISECONDS), BiFunction { r: R, _: Long -> r })

/** Errors of the check-in dialog's Pestana steps. */
sealed class CheckinDialogError(message: String?, cause: Throwable?) : Exception(message, cause) {
    // The exception message is the composed error text; credentials are kept to refill the login
    // form.
    class LoginError(error: String, val credentials: PestanaLoginCredentials, throwable: Throwable?) : CheckinDialogError(error, throwable)
    // The message is copied from the cause; data holds the fields to prefill the reservation form.
    class SearchReservationError(throwable: Throwable, val data: CheckinFieldsData) : CheckinDialogError(throwable.message, throwable)
}
