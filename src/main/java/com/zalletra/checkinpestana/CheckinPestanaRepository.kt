/*
 * Manages Pestana online check-in. A settings-driven state is either Disabled or Enabled, and
 * Enabled carries the config and the API client. Every API method reads that state first and
 * throws if it is not Enabled, so setConfig or refreshConfig must run with a valid config before
 * any of them. Check-in results from the API are handed on to the nonius repository. The logged-in
 * state is broadcast through a BehaviorSubject and also kept in an encrypted store, which the init
 * block reads back when the object is created.
 */
package com.zalletra.checkinpestana

import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.Log
import com.zalletra.app.EntitySettingsStatus
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinpestana.pestana.OnlineCheckInRequest
import com.zalletra.checkinpestana.pestana.PestanaLoginResponse
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.ReservationStatus
import com.zalletra.checkinpestana.pestana.SearchByConfirmationNumberRequest
import com.zalletra.serializeutils.makeEncryptedStore
import com.mutualmobile.androidkeystore.android.crypto.KeystoreCrypto
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

class CheckinPestanaRepository : CheckinPestanaRepositoryInterface, CoroutineScope, KoinComponent {
    /**
     * Only LoggedIn values persist here: updatePestanaCheckinState writes them, checkOut clears
     * them, and init reads them back.
     */
    private val store = makeEncryptedStore<CheckinPestanaState.LoggedIn>("checkin_pestana_store")

    override var state: PestanaRepositoryState =
            PestanaRepositoryState.Disabled

    /**
     * Work started with launch in checkOut and updatePestanaCheckinState runs on the Default
     * background pool, not on the caller's thread.
     */
    override val coroutineContext = Dispatchers.Default

    override val active get() = state is PestanaRepositoryState.Enabled
    override val enabledStateOrNull get() = (state as? PestanaRepositoryState.Enabled)
    private val config get() = enabledStateOrNull?.config
    private val api get() = enabledStateOrNull?.api
    /**
     * A missing "PESID" entry gives a null config, which disables the repository; nothing runs
     * until the Completable is subscribed.
     */
    override fun refreshConfig(settings: EntitySettingsStatus.EntitySettings): Completable = Completable.fromCallable {
        setConfig(settings.additionalConfigs["PESID"]?.let { PestanaCloudConfig(it) } )
    }

    override fun setConfig(config: PestanaCloudConfig?) {
        this.state = config
                ?.let {
                    // When the state is Disabled the current config is null, so the test is true
                    // and a new Enabled is built. An equal config returns early, which keeps the
                    // existing Enabled instance and its api.
                    if (this.config?.equals(it) != true) {
                        Log.d(TAG, "NEW CONFIG: $it")
                        PestanaRepositoryState.Enabled(it)
                    }
                    else
                        return
                }
                ?: PestanaRepositoryState.Disabled
    }

    override val demoReservationId: String? get() = config?.demoReservationNumber

    /**
     * A BehaviorSubject replays the latest state to each new subscriber, so late observers still
     * see the restored state pushed by init.
     */
    private val subject by lazy { BehaviorSubject.create<CheckinPestanaState>() }
    override val stateObs: BehaviorSubject<CheckinPestanaState> get() = subject

    private fun pushState(s: CheckinPestanaState) = subject.onNext(s)

    override fun reservationStatus(reservation: String): Single<ReservationStatus> {
        // The not-enabled check throws at call time instead of returning a failed Single, so
        // callers must catch it outside the Rx chain.
        val enabled = state as? PestanaRepositoryState.Enabled ?: throw IllegalArgumentException("$TAG is not Enabled!")
        return enabled.api.reservationStatus(reservation)
    }

    override fun getPestanaReservations(pestanaID: String, membershipNumber: String): Single<List<Reservation>> {
        val enabled = state as? PestanaRepositoryState.Enabled ?: throw IllegalArgumentException("$TAG is not Enabled!")
        // A response with no reservation list becomes an empty list.
        return enabled.api.getPestanaReservations(pestanaID, membershipNumber).map { it.reservations.orEmpty() }
    }

    override fun pestanaLogin(credentials: PestanaLoginCredentials): Single<PestanaLoginResponse> {
        val enabled = state as? PestanaRepositoryState.Enabled ?: throw IllegalArgumentException("$TAG is not Enabled!")
        return enabled.api.pestanaLogin(credentials.emailOrMembershipNumber, credentials.password)
    }

    override fun searchReservation(reservation: String, surname: String, hotelCode: String?): Single<Reservation> {
        val enabled = state as? PestanaRepositoryState.Enabled ?: throw IllegalArgumentException("$TAG is not Enabled!")
        return enabled.api.searchInStayReservation(SearchByConfirmationNumberRequest(hotelCode, reservation, surname))
    }

    override fun preCheckIn(nonius: CheckinNoniusRepositoryInterface, reservation: Reservation, data: PesCheckinFieldsData): Single<CheckinNoniusState.CheckedIn> {
        val enabled = state as? PestanaRepositoryState.Enabled ?: throw IllegalArgumentException("$TAG is not Enabled!")
        // Only the reservation number and guest are required up front. The room number from the
        // API response may be null and is passed on as null.
        val reservationNumber = data.reservationNumber ?: throw IllegalArgumentException("Missing Reservation Number")
        val guest = data.guest ?: throw IllegalArgumentException("Missing Guest data")
        // Inside map, a null internalId raises an IllegalStateException that reaches subscribers
        // as the Single's error. An arrival day becomes 12:00 on that day at the device zone's
        // offset.
        return enabled.api.preCheckInReservation(OnlineCheckInRequest(enabled.config.hotel, reservationNumber, guest, data.comments))
            .map { checkin ->

                // Stay dates default to noon of the reservation days, or now / tomorrow at noon when missing
                nonius.saveValidatedUserAndCheckin(
                    guest.title,
                    guest.name,
                    checkin.roomNumber?.toString(),
                    reservation.arrival?.let { ZonedDateTime.of(it, LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime() } ?: OffsetDateTime.now(),
                    reservation.departure?.let { ZonedDateTime.of(it, LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime() } ?: OffsetDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0).withNano(0),
                    reservationNumber, guest.lastname, reservation.internalId ?: error("Pestana Reservation internal ID is null!"), null, null
                )
            }
    }

    /**
     * Unlike preCheckIn, this calls no API: it needs a room number already on the reservation and
     * runs synchronously, so any missing field throws directly.
     */
    override fun checkIn(nonius: CheckinNoniusRepositoryInterface, reservation: Reservation): CheckinNoniusState.CheckedIn {

        val enabled = state as? PestanaRepositoryState.Enabled ?: throw IllegalArgumentException("$TAG is not Enabled!")
        val reservationNumber = reservation.confirmationNumber ?: throw IllegalArgumentException("Missing Reservation Number")
        val guest = reservation.guest ?: throw IllegalArgumentException("Missing Guest data")
        val roomNumber = reservation.roomNumber ?: throw IllegalArgumentException("Missing Room")

        return nonius.saveValidatedUserAndCheckin(
                guest.title,
                guest.name,
                roomNumber.toString(),
                reservation.arrival?.let { ZonedDateTime.of(it, LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime() } ?: OffsetDateTime.now(),
                reservation.departure?.let { ZonedDateTime.of(it, LocalTime.NOON, ZoneId.systemDefault()).toOffsetDateTime() } ?: OffsetDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0).withNano(0),
                reservationNumber,
                guest.lastname,
                reservation.internalId ?: error("Pestana Reservation internal ID is null!"), null, null
        )
    }

    override fun checkOut() = launch {
        // The store is cleared before NoCheckin is broadcast.
        store.clear()
        pushState(CheckinPestanaState.NoCheckin)
    }

    /**
     * The state is pushed to observers first. Any state other than LoggedIn is then passed to the
     * store as null.
     */
    override fun updatePestanaCheckinState(state: CheckinPestanaState) = launch {
        pushState(state)
        store.write(state as? CheckinPestanaState.LoggedIn)
    }

    companion object {
        /**
         * The simple class name serves as the log tag and appears in the not-enabled messages.
         */
        private val TAG = CheckinPestanaRepository::class.java.simpleName
    }

    val keystoreCrypto: KeystoreCrypto by inject()

    // Restores the persisted check-in state, falling back to NoCheckin
    init {
        // An empty store falls back to NoCheckin. The restored state is delivered on the Android
        // main thread, and errors are routed to subscribeErrors.
        store.readMaybe()
                .cast(CheckinPestanaState::class.java)
                .defaultIfEmpty(CheckinPestanaState.NoCheckin)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { pushState(it) }
                .subscribeErrors(TAG, "init")
    }
}
