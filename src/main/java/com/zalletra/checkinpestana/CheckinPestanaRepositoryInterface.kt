/*
 * Contract for the online check-in repository. It holds the configuration and a
 * PestanaRepositoryState, publishes CheckinPestanaState changes through stateObs, and covers
 * reservation lookup, login and the check-in steps. The pre-check-in and check-in calls take a
 * CheckinNoniusRepositoryInterface and end in its CheckedIn state.
 */
package com.zalletra.checkinpestana

import com.zalletra.app.EntitySettingsStatus
import com.zalletra.checkinnonius.CheckinNoniusRepositoryInterface
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinpestana.pestana.PestanaLoginResponse
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.ReservationStatus

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import kotlinx.coroutines.Job

interface CheckinPestanaRepositoryInterface {
    val stateObs: Observable<CheckinPestanaState>
    var state: PestanaRepositoryState

    val active: Boolean

    /**
     * Accepts null, although CheckinPestanaIntegration only ever passes a non-null config.
     */
    fun setConfig(config: PestanaCloudConfig?)

    fun refreshConfig(settings: EntitySettingsStatus.EntitySettings): Completable
    fun reservationStatus(reservation: String): Single<ReservationStatus>
    fun pestanaLogin(credentials: PestanaLoginCredentials): Single<PestanaLoginResponse>
    /**
     * Returns a coroutine Job rather than an Rx type, so callers can join or cancel the update.
     */
    fun updatePestanaCheckinState(state: CheckinPestanaState): Job


    fun getPestanaReservations(
        pestanaID: String,
        membershipNumber: String
    ): Single<List<Reservation>>

    fun searchReservation(
        reservation: String,
        surname: String,
        hotelCode: String? = null
    ): Single<Reservation>

    fun preCheckIn(
        nonius: CheckinNoniusRepositoryInterface,
        reservation: Reservation,
        data: PesCheckinFieldsData
    ): Single<CheckinNoniusState.CheckedIn>

    /**
     * Unlike preCheckIn, this is synchronous: it returns the CheckedIn state directly instead of a
     * Single.
     */
    fun checkIn(
        nonius: CheckinNoniusRepositoryInterface,
        reservation: Reservation
    ): CheckinNoniusState.CheckedIn

    /**
     * Also returns a Job; CheckinPestanaIntegration.reset calls this without keeping it.
     */
    fun checkOut(): Job

    val enabledStateOrNull: PestanaRepositoryState.Enabled?

    val demoReservationId: String?
}
