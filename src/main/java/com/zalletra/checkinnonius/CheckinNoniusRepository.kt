/*
 * Keeps a guest's check-in state for the Nonius backend in a BehaviorSubject that follows the user
 * held by the user repository. refreshConfig sets the backend URL, the WiFi requirement and the
 * room and hub flags, and rebuilds the api client when they change. Each validation first looks up
 * an internal reservation number through Pestana when that repository is active, then calls
 * api.authenticate, checks the booking and room, and saves the user through
 * saveValidatedUserAndCheckin. The save path never pushes state itself: the init subscription maps
 * each user to CheckedIn or NoCheckin. Every shown InvalidRoomInfoException is preceded by
 * checkoutCR, which clears the reservation fields.
 */
package com.zalletra.checkinnonius

import com.renleren.common.extensions.CFDuration
import com.renleren.common.extensions.debugLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.onErrorLog
import com.renleren.common.extensions.retryWithDelays
import com.renleren.common.extensions.retryWithDelaysInf
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeLogs
import com.renleren.common.utils.Log
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.app.NetworkObservable
import com.zalletra.app.Server
import com.zalletra.app.UserStatus
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.serializeutils.JSONFileStore
import com.zalletra.serializeutils.makeStore
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class CheckinNoniusRepository : CheckinNoniusRepositoryInterface, CoroutineScope, KoinComponent {

    companion object {
        private val TAG = CheckinNoniusRepository::class.java.simpleName
    }

    /**
     * Resolved lazily by Koin, but init reads it at once, so a user repository must be resolvable
     * whenever an instance is built.
     */
    private val userRepo: UserRepositoryInterface by inject()

    // Declared before init, whose auto-validation may read it at once for a stored reservation.
    private val pestanaRepo: CheckinPestanaRepositoryInterface by inject()

    /**
     * Holds the default NoniusCloudConfig until refreshConfig assigns a new one; no other method
     * writes it.
     */
    override var config = NoniusCloudConfig()
        private set

    /**
     * Each method reads api when it builds its Single, so a Single built before a config change
     * keeps using the previous client.
     */
    private var api = NoniusCloudApiClient()

    override val checkinFieldsStore: JSONFileStore<CheckinFieldsData> = makeStore()

    override val coroutineContext: CoroutineDispatcher = Dispatchers.Default

    /**
     * Created with no initial value, so subject.value is null until the init subscription maps the
     * first user.
     */
    val subject: BehaviorSubject<CheckinNoniusState> by lazy { BehaviorSubject.create<CheckinNoniusState>() }

    /**
     * Built anew at each read, so it follows the config of the last refreshConfig call.
     */
    override val waitForRequirements: Completable get() = isConnectedToWiFi()
        .debugLog(TAG, "waitForRequirements-isConnectedToWiFi")
        .switchMapSingle {
            // switchMapSingle drops a pending ping whenever the WiFi status changes, and
            // NotConnected waits for the next status instead of failing.
            when (it) {
                ConnectedToRequiredWiFi.NotConnected -> Single.never<Boolean>()
                ConnectedToRequiredWiFi.Connected -> {
                    /**
                     * Emits true once a ping to `config.url` succeeds,
                     * retrying with the given delays before failing.
                     */
                    NetworkObservable.ping(config.url)
                        .retryWithDelays(TAG, "Ping URL", TimeUnit.SECONDS, 1, 2, 3, 4, 5)
                        .toSingleDefault(true)
                }
                // With an unknown WiFi status, the ping is retried every second with no limit, so
                // only a successful ping or a new status ends this branch.
                ConnectedToRequiredWiFi.Unknown -> {
                    NetworkObservable.ping(config.url)
                        .retryWithDelaysInf(TimeUnit.SECONDS, longArrayOf(1), TAG, "serverReachable2 Retry")
                        .toSingleDefault(true)
                }
            }
        }
        .firstOrError()
        .ignoreElement()

    override val state: Observable<CheckinNoniusState> by lazy { subject }

    /**
     * The first stream sets pmsReservationNumber as the marker of a check-in: a non-null value
     * gives CheckedIn, otherwise NoCheckin. The second distinctUntilChanged means pushState runs
     * only when the mapped state changes, not on every user emission.
     */
    init {
        // Keep the checkin state in sync with the stored user
        userRepo.userObservable
            .distinctUntilChanged()
            .map { user ->
                if (user.pmsReservationNumber != null) CheckinNoniusState.CheckedIn(user.asCheckinData())
                else CheckinNoniusState.NoCheckin
            }
            .distinctUntilChanged()
            .doOnNext { pushState(it) }
            .subscribeErrors(TAG, "user updates checkin state")

        // Auto-validate the stored reservation whenever it changes
        userRepo.userObservable
            .mapNotNull { user ->
                val reservationName = user.reservationName
                // The PMS number is preferred over the plain reservation number, and both the name
                // and a number must be present before validation runs.
                val reservationNumber = user.pmsReservationNumber ?: user.reservationNumber
                // Pairs are compared by distinctUntilChanged, so a validation starts only when the
                // name or number changes. Each attempt passes the default empty room, and its
                // error is logged and completed so that one failure does not end the stream.
                if (reservationName != null && reservationNumber != null) reservationName to reservationNumber else null
            }
            .distinctUntilChanged()
            .flatMapMaybe { (reservationName, reservationNumber) ->
                validateUserReservation(reservationName, reservationNumber)
                    .onErrorLog(TAG, "Tried to auto-validate checkin and failed.").toMaybe().onErrorComplete()
            }
            .subscribeErrors(TAG, "observe user")
    }

    /***
     * Emits whether the pre-checkin of the user has been validated
     */
    private val isPreCheckinValidated get() = userRepo.userObservable.map { isPreCheckinValidatedOf(it) }

    /**
     * The body runs inside apply when refreshConfig is called, not on subscription, so the config
     * is replaced even if the returned Completable is never subscribed.
     */
    override fun refreshConfig(
        entityId: Int,
        entitySettings: EntitySettingsStatus.EntitySettings
    ) =
        Completable.complete().apply {
            // A missing or blank backendNonius falls back to the fixed default URL.
            val url = entitySettings.appConfig.backendNonius?.trim()?.ifBlank { null }
                ?: "https://checkin-backend.example"

            // The snake_case key is read before the camelCase key, and the value is split on
            // commas: "a,b" gives ["a","b"], while a blank value gives null.
            val networkRequirement =
                (entitySettings.additionalConfigs["backend_nonius_requires_wifi"] as String?
                    ?: entitySettings.additionalConfigs["backendNoniusRequiresWiFi"] as String?
                    )?.trim()?.ifBlank { null }?.split(",")

            // Only the presence of the key counts, so any value, even "false", turns
            // authenticate_with_room and authenticate_with_hub on.
            val withRoom = entitySettings.additionalConfigs.containsKey("authenticate_with_room")
            val withHub = entitySettings.additionalConfigs.containsKey("authenticate_with_hub")

            val newConfig =
                NoniusCloudConfig(Server.url(url, "nonius/"), null, null, networkRequirement, withRoom, withHub, entityId)
            Log.r(TAG, "NEW CONFIG: $newConfig")
            // The api client is rebuilt only when the new config differs from the current one, so
            // repeated refreshes with the same settings keep the same client.
            if (config != newConfig) {
                config = newConfig
                api = NoniusCloudApiClient(config)
            }
        }


    override val demoReservationId get() = config.demoReservationNumber
    /**
     * False while the subject is still empty, as well as for NoCheckin.
     */
    override val isCheckedIn: Boolean get() = subject.value is CheckinNoniusState.CheckedIn

    /**
     * Emits whether the device is connected to the required WiFi
     * */
    private fun isConnectedToWiFi(): Observable<ConnectedToRequiredWiFi> =
        NetworkObservable.isConnectedToWifi(config.requiresWiFi)

    /**
     * Built anew at each read, so it uses the WiFi requirement of the config current at that
     * moment.
     */
    override val hasRequirements: Observable<Boolean>
        /** Emits true if connected to required WiFi */
        get() = isConnectedToWiFi().map { hasRequirementsOf(it) }

    /***
     * Push a state to the state stream.
     */
    fun pushState(state: CheckinNoniusState) = subject.onNext(state)

    /**
     * Passes the given reservation straight to the api, without the Pestana lookup of an internal
     * number.
     */
    override fun fetchReservation(reservation: String?, name: String?) = api.authenticate(name, reservation)

    override fun checkIn(
        reservation: String?,
        name: String?,
        room: String?,
    ): Single<CustomStayObject> = subject.value
        .let {
            // The checks run when checkIn is called and throw directly, not as Single errors. An
            // empty subject fails the first check as well, because null is not NoCheckin.
            when {
                it != CheckinNoniusState.NoCheckin -> throw IllegalArgumentException("State is not NoCheckin!")
                name == null -> throw IllegalArgumentException("Name is required!")
                reservation == null -> throw IllegalArgumentException("Reservation is required!")
                room == null -> throw IllegalArgumentException("Room is required!")
                else -> {
                    // Returns every stay found and does not save the user; nothing is stored until
                    // saveCheckin is called with one of them.
                    validateUserReservationSupportingMultipleStays(name, reservation, room)
                }
            }
        }

    /**
     * Validates the user reservation, returning the stays found for it
     */

    private fun validateUserReservationSupportingMultipleStays(
        reservationName: String,
        reservationNumber: String,
        roomNumber: String = ""
    ): Single<CustomStayObject> =
        obtainInternalReservationNumber(
            reservation = reservationNumber,
            name = reservationName
        ).flatMap { noniusReservation ->
            validateNoniusReservationWithBackendSupportingMultipleStays(
                reservationName = reservationName,
                reservationNumber = reservationNumber,
                noniusReservation = noniusReservation,
                roomNumber = roomNumber
            )
        }

    /**
     * Validate user reservation and properly sets checkedIn data in state that's emitted by [state]
     */
    private fun validateUserReservation(
        reservationName: String,
        reservationNumber: String,
        roomNumber: String = ""
    ): Single<CheckinNoniusState.CheckedIn> =
        obtainInternalReservationNumber(
            reservation = reservationNumber,
            name = reservationName
        )
            .flatMap { noniusReservation ->
                validateNoniusReservationWithBackend(reservationName, reservationNumber, noniusReservation, roomNumber)
            }


    /**
     * Pre Checkin using the Pestana pCheckin and get Internal Reservation to Authenticate.
     *
     * @return a [Single] that will emit when all the checkin steps are finished. If it errors,
     * the user has no been allowed full checkin.
     */
    override fun preCheckInPestana(
        reservation: Reservation,
        data: PesCheckinFieldsData
    ): Single<CheckinNoniusState.CheckedIn> = pestanaRepo.preCheckIn(this, reservation, data)


    /**
     * Validates a user reservation with the Nonius Backend
     */
    private fun validateNoniusReservationWithBackendSupportingMultipleStays(
        reservationName: String,
        reservationNumber: String,
        noniusReservation: String,
        roomNumber: String,
    ): Single<CustomStayObject> {
        // The doOnError sits before map, so it reacts only to authentication errors and not to
        // failures in building the stay object.
        return api.authenticate(reservationName, noniusReservation, roomNumber) // Authenticate
            .doOnError {
                // Blocks on the first user to decide. The reservation data is cleared only when
                // the pre-checkin is not validated, and any value other than true counts as not
                // validated.
                if (isPreCheckinValidated.blockingFirst() != true) {
                    checkoutCR()
                }
            }
            .map { stays: List<HubAuthenticationResponse> ->
                CustomStayObject(
                    stays = stays,
                    reservationName = reservationName,
                    reservationNumber = reservationNumber,
                    noniusReservation = noniusReservation,
                    roomNumber = roomNumber
                )
            } // Parse reservation
    }


    /**
     * Checks one chosen stay against the CustomStayObject built by checkIn, then saves the user. A
     * failed check clears the reservation data and throws InvalidRoomInfoException.
     */
    override fun saveCheckin(reservation: HubAuthenticationResponse, reservationData: CustomStayObject): CheckinNoniusState.CheckedIn {
        val bookingNumber = reservation.mapper?.booking ?: ""
        val roomNumber = reservation.room_number

        // A stay needs either a booking number or a room number to count as a reservation.
        if (bookingNumber.isBlank() and roomNumber.isNullOrBlank()) {
            // Invalid RoomInfo is no reservation information
            checkoutCR()
            throw InvalidRoomInfoException("No Room for Reservation $bookingNumber! Checkout?")
        }
        val responseRoomNumber = reservation.room_number ?: ""
        // The room the guest typed is trimmed but the room in the response is not: " 101 " matches
        // "101", while "101 " in the response would fail.
        if (!reservationData.roomNumber.isNullOrBlank() && responseRoomNumber != reservationData.roomNumber.trim()) {
            checkoutCR()
            throw InvalidRoomInfoException("Reservation from Room Info $bookingNumber does not match Guest Reservation $bookingNumber! Guest Changed?")
        }
        // A full offset timestamp is parsed and only its date part is kept. If that fails, the
        // text is parsed as a plain ISO date. Either way the time is set to noon in the system
        // zone, and if neither parse works the exception leaves saveCheckin. A missing arrival
        // becomes the current moment.
        val arrivalDate = reservation.arrival?.trim()?.ifBlank { null }?.let {
            try {
                ZonedDateTime.of(LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME), LocalTime.NOON, ZoneId.systemDefault())
                    .toOffsetDateTime()
            } catch (e: Exception) {
                ZonedDateTime.of(LocalDate.parse(it), LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime()
            }
        } ?: OffsetDateTime.now()

        // A missing departure becomes tomorrow at 12:00:00 in the current offset.
        val checkoutDate = reservation.departure?.let {
            try {
                ZonedDateTime.of(LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME), LocalTime.NOON, ZoneId.systemDefault())
                    .toOffsetDateTime()
            } catch (e: Exception) {
                ZonedDateTime.of(LocalDate.parse(it), LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime()
            }
        } ?: OffsetDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0).withNano(0)

        val uGuestTitle = reservation.guest?.title?.trim()?.ifBlank { null }
        val uGuestName = reservation.guest?.name
        val nonius_room= reservation.room_number ?: ""
        val realReservationNumber = reservationData.reservationNumber ?: ""
        val realReservationName = reservationData.reservationName ?: ""
        val noniusReservation = reservationData.noniusReservation ?: ""
        val uAccountId = reservation.account_id ?: ""
        // Null when the stay object carries no stays list.
        val uNumberOfGuests = reservationData.stays?.size

        // save reservation information
        return saveValidatedUserAndCheckin(
            uGuestTitle,
            uGuestName,
            nonius_room,
            arrivalDate,
            checkoutDate,
            realReservationNumber,
            realReservationName,
            noniusReservation,
            uAccountId ,
            uNumberOfGuests
        )
    }

    /**
     * Validates a user reservation with the Nonius Backend
     */
    private fun validateNoniusReservationWithBackend(
        reservationName: String,
        reservationNumber: String,
        noniusReservation: String,
        roomNumber: String?,
    ): Single<CheckinNoniusState.CheckedIn> {
        // Built only when one of the exception messages below needs it.
        val reservationLogStr by lazy { "$reservationNumber ($noniusReservation) - $reservationName" }
        // As in the multi-stay path, doOnError covers only authentication errors. The
        // InvalidRoomInfoException thrown in map calls checkoutCR itself.
        return api.authenticate(reservationName, noniusReservation, roomNumber) // Authenticate
            .doOnError {
                if (isPreCheckinValidated.blockingFirst() != true) {
                    checkoutCR()
                }
            }
            .map { response: List<HubAuthenticationResponse> ->
                // With several stays (one per guest), the guest already picked keeps their stay.
                val reservation = userRepo.userObservable.blockingFirst().let { user -> response.firstOrNull { it.guest?.name?.capitalize() == user.name } } ?: response.first()
                val bookingNumber = reservation.mapper?.booking?.trim()?.ifBlank { null }
                val noniusRoomNumber = reservation.room_number?.trim()?.ifBlank { null }
                // At least one of the trimmed booking number and room number must be non-blank;
                // otherwise the else branch clears the reservation data and throws.
                val hasValidRoomInfo = !bookingNumber.isNullOrBlank() || !noniusRoomNumber.isNullOrBlank()

                when {
                    hasValidRoomInfo -> {

                        // With no room given, the check passes only if the internal number equals
                        // the booking. Otherwise the raw room is compared with the trimmed
                        // response room. Example: room null, booking "X", internal "X" passes;
                        // room "", booking "Y", internal "X" fails, because "" is never equal to a
                        // non-blank room or to null.
                        val checkFail =
                            roomNumber?.trim()
                                ?.ifBlank { null }
                                .let {
                                    when {
                                        it == null && noniusReservation == bookingNumber -> false
                                        else -> roomNumber != noniusRoomNumber
                                    }
                                }

                        if (checkFail) {
                            checkoutCR()
                            throw InvalidRoomInfoException("Reservation from Room Info $bookingNumber does not match Guest Reservation $reservationLogStr! Guest Changed?")
                        }

                        // Same parsing as in saveCheckin, but a missing arrival becomes today at
                        // noon instead of the current moment.
                        val arrivalDate = reservation.arrival?.trim()?.ifBlank { null }?.let {
                            try {
                                ZonedDateTime.of(LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME), LocalTime.NOON, ZoneId.systemDefault())
                                    .toOffsetDateTime()
                            } catch (e: Exception) {
                                ZonedDateTime.of(LocalDate.parse(it), LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime()
                            }
                        } ?: OffsetDateTime.now().withHour(12).withMinute(0).withSecond(0).withNano(0)
                        val checkoutDate = reservation.departure?.let {
                            try {
                                ZonedDateTime.of(LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME), LocalTime.NOON, ZoneId.systemDefault())
                                    .toOffsetDateTime()
                            } catch (e: Exception) {
                                ZonedDateTime.of(LocalDate.parse(it), LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime()
                            }
                        } ?: OffsetDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0)
                            .withNano(0)

                        val uGuestTitle = reservation.guest?.title?.trim()?.ifBlank { null }
                        val uGuestName = reservation.guest?.name
                        val uRoomNumber = reservation.room_number ?: ""
                        val uAccountId = reservation.account_id
                        // Counts every stay returned, not only the chosen one.
                        val uNumberOfGuests = response.size

                        // save reservation data from Nonius/C-Hub
                        saveValidatedUserAndCheckin(
                            uGuestTitle,
                            uGuestName,
                            uRoomNumber,
                            arrivalDate,
                            checkoutDate,
                            reservationNumber,
                            reservationName,
                            noniusReservation,
                            uAccountId ?: "",
                            uNumberOfGuests
                        )
                    }
                    else -> {
                        // Invalid RoomInfo is no reservation information
                        checkoutCR()
                        throw InvalidRoomInfoException("No Room for Reservation $reservationLogStr! Checkout?")
                    }
                }

            } // Parse reservation
    }

    /**
     * Builds the updated user and returns CheckedIn from it at once. Registration runs in the
     * background, and the subject changes only when the init subscription sees the new user.
     */
    override fun saveValidatedUserAndCheckin(
        guestTitle: String?,
        guestName: String?,
        roomNr: String?,
        arrivalDate: OffsetDateTime,
        checkoutDate: OffsetDateTime,
        reservationNumber: String,
        reservationName: String,
        noniusReservation: String,
        accountId: String?,
        numberOfGuests: Int?
    ): CheckinNoniusState.CheckedIn {
        // register user on backend
        val name = (guestName ?: reservationName).capitalize()

        // An existing user is reused only when it holds data (the blank guest stored at start does
        // not); otherwise a new user is created with the capitalized guest or reservation name.
        val user = userRepo.userObservable.blockingFirst().takeIf { it.status != UserStatus.NoData } ?: createUser(name)

        // roomValidated becomes true only when a non-blank room number is given.
        val roomNo = roomNr?.trim()?.ifBlank { null }
        val isUserInNonius = roomNo != null

        val newUser = user.copy(
            name = name,
            checkInDate = arrivalDate,
            checkOutDate = checkoutDate,
            room = roomNr,
            reservationName = reservationName,
            reservationNumber = reservationNumber,
            pmsReservationNumber = noniusReservation,
            roomValidated = isUserInNonius,
            accountId = accountId,
            numberOfGuests = numberOfGuests,
            title = guestTitle
        )
        // Registration is skipped when nothing changed, so repeated validations with the same data
        // do not write the user again.
        if (newUser != user) {
            userRepo.register(newUser)
                .subscribeLogs(TAG, "validateNoniusCheckin -> register user")
        }
        return CheckinNoniusState.CheckedIn(newUser.asCheckinData())
    }

    /**
     * When Pestana is active and its search finds no internal id, the given number is used. A
     * failed search fails the whole validation.
     */
    private fun obtainInternalReservationNumber(reservation: String, name: String): Single<String> {
        return if (pestanaRepo.active)
            pestanaRepo.searchReservation(reservation, name).map { found -> found.internalId ?: reservation }
        else
            Single.just(reservation)
    }

    /**
     * checkoutCR subscribes to its own Completable and caches it, so the clearing runs even if the
     * caller never subscribes. Subscribing again reuses the same result instead of registering
     * twice.
     */
    override fun checkOut(): Completable = checkoutCR()

    /**
     * Clears the reservation data of the user, invalidating the checkin
     */
    private fun checkoutCR(): Completable = userRepo.userObservable
        .firstOrError()
        .map {
            // Only the reservation fields are cleared; name, dates and title stay. Clearing
            // pmsReservationNumber is what lets the init mapping turn the state into NoCheckin.
            it.copy(
                room = null,
                reservationName = null,
                reservationNumber = null,
                pmsReservationNumber = null,
                roomValidated = false,
                accountId = null,
                numberOfGuests = null
            )
        }
        .flatMapCompletable { userRepo.register(it) }
        .cache().also { it.subscribeErrors(TAG, "checkout") }


    /**
     * The field store is cleared at once, without waiting for the checkout to finish.
     */
    override fun reset() {
        checkOut()

        checkinFieldsStore.clear()
    }

    /**
     * Does the same as reset, since checkOut only returns checkoutCR.
     */
    override fun resetCR() {
        checkoutCR()
        checkinFieldsStore.clear()
    }
    /**
     * Each CheckedIn switches to a fresh verification stream. Any other state is passed through as
     * is, and the previous verification is dropped on every new state.
     */
    override fun statusWithRoomCheck(): Observable<CheckinNoniusState> {
        return subject.switchMap {
            when (it) {
                is CheckinNoniusState.CheckedIn -> verifyRoomObs()
                else -> Observable.just(it)
            }
        }
    }
    /**
     * Casts every subject value to CheckedIn, so it must be used only while checked in; a
     * NoCheckin value fails the stream with ClassCastException.
     */
    override fun verifyRoomObs(): Observable<CheckinNoniusState.CheckedIn> {
        return subject.map { it as CheckinNoniusState.CheckedIn }.flatMapSingle {
            // skip the backend check if the last one is recent enough
            it.checkinData.timestamp?.let { last ->
                val timeToCheck = CFDuration(5, Calendar.MINUTE)
                // A stored check-in newer than the window of timeToCheck (5 minutes) is trusted as is;
                // older or missing timestamps go back to the backend for a fresh room check.
                if (last.isAfter(OffsetDateTime.now().minus(timeToCheck.value, timeToCheck.temporalUnit))) return@flatMapSingle Single.just(it)
            }
            // Uses the internal reservation number stored at check-in, so the Pestana lookup is
            // not repeated here.
            validateNoniusReservationWithBackend(
                it.checkinData.reservationName,
                it.checkinData.reservation,
                it.checkinData.internalReservation,
                when (config.authenticateWithRoom) {
                    // Without authenticate_with_room, null is sent, and the check passes only when
                    // the internal number equals the booking number.
                    true -> it.checkinData.room
                    else -> null
                }
            )
        }
    }
    /**
     * Completes with the first verified state and ends the subscription to the subject.
     */
    override fun verifyRoom(): Single<CheckinNoniusState.CheckedIn> = verifyRoomObs().firstOrError()


    /**
     * Carries the stays returned by authentication together with the inputs used, so that
     * saveCheckin can check and save one chosen stay; every field is nullable and defaults to
     * null.
     */
    data class CustomStayObject(
        val stays: List<HubAuthenticationResponse>? = null,
        val reservationName: String? = null,
        val reservationNumber: String? = null,
        val noniusReservation: String? = null,
        val roomNumber: String? = null,
    )
}
