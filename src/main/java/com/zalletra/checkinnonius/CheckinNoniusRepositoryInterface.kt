/*
 * Declares the contract for the Nonius check-in repository. Through it, callers look up
 * reservations, check in, verify the room, save the result and check out, and they read the
 * current state as an observable. The state handler uses state and config: it reads the first
 * state to prefill the form, and it reads config.authenticateWithRoom to build it.
 */
package com.zalletra.checkinnonius

import com.zalletra.app.EntitySettingsStatus
import com.zalletra.checkinpestana.PesCheckinFieldsData
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.serializeutils.FileStore

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import org.threeten.bp.OffsetDateTime

interface CheckinNoniusRepositoryInterface {
    val checkinFieldsStore: FileStore<CheckinFieldsData>
    fun resetCR()
    val isCheckedIn: Boolean
    fun refreshConfig(entityId: Int, entitySettings: EntitySettingsStatus.EntitySettings): Completable
    val demoReservationId: String?
    val hasRequirements: Observable<Boolean>
    /**
     * All three parameters default to null, so callers can pass any subset of reservation, name
     * and room.
     */
    fun checkIn(
        reservation: String? = null,
        name: String? = null,
        room: String? = null
    ): Single<CheckinNoniusRepository.CustomStayObject>

    fun verifyRoom(): Single<CheckinNoniusState.CheckedIn>
    fun saveCheckin(reservation: HubAuthenticationResponse, reservationData: CheckinNoniusRepository.CustomStayObject): CheckinNoniusState.CheckedIn
    fun checkOut(): Completable
    fun reset()
    fun saveValidatedUserAndCheckin(guestTitle: String?, guestName: String?, roomNr: String?, arrivalDate: OffsetDateTime, checkoutDate: OffsetDateTime, reservationNumber: String, reservationName: String, noniusReservation: String, accountId: String?, numberOfGuests: Int?): CheckinNoniusState.CheckedIn
    /**
     * The state handler takes the first emission of this observable. Only a CheckedIn value
     * supplies checkinData for prefilling.
     */
    val state: Observable<CheckinNoniusState>
    /**
     * authenticateWithRoom from this config is passed to ReservationForm by the state handler.
     */
    val config: NoniusCloudConfig
    val waitForRequirements: Completable
    fun statusWithRoomCheck(): Observable<CheckinNoniusState>
    fun verifyRoomObs(): Observable<CheckinNoniusState.CheckedIn>
    fun preCheckInPestana(reservation: Reservation, data: PesCheckinFieldsData): Single<CheckinNoniusState.CheckedIn>
    fun fetchReservation(reservation: String?, name: String?): Single<List<HubAuthenticationResponse>>
}
