package com.zalletra.checkinpestana

import com.renleren.common.utils.Log
import com.zalletra.app.t
import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.PestanaStatus
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.ReservationResponse
import com.zalletra.checkinpestana.pestana.ReservationStatus
import com.zalletra.checkinpestana.pestana.SearchByConfirmationNumberRequest
import com.zalletra.checkinpestana.pestana.Type
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module.module

/** The Pestana repository, one for the app. */
val checkinPestanaKoinModule = module {
    single<CheckinPestanaRepositoryInterface> { CheckinPestanaRepository() }
}

/** The Pestana member login: none, or logged in with the member's profile. */
sealed class CheckinPestanaState {
    object NoCheckin : CheckinPestanaState()
    data class LoggedIn(val profile: Guest) : CheckinPestanaState()
}

/** Pestana off, or on with its cloud config and client. */
sealed class PestanaRepositoryState {
    object Disabled : PestanaRepositoryState()
    class Enabled(val config: PestanaCloudConfig) : PestanaRepositoryState() {
        val api = PestanaCloudApiClient(config)
    }
}

data class PestanaLoginCredentials(val emailOrMembershipNumber: String, val password: String)

/** The reservation can't be checked in online now. */
class PestanaCheckinUnavailableError : Exception(t("online_checkin_unavailable"))

/** The reservation is not checked in yet. */
class PestanaNotCheckedIn : Exception(t("reservation_not_checked_in"))

class PestanaApiError(operation: String, status: PestanaStatus) : Exception("$operation: $status")

/** The reservation with the searched confirmation number. */
class InStayReservationMapper(private val request: SearchByConfirmationNumberRequest) : io.reactivex.functions.Function<ReservationResponse, Reservation> {
    override fun apply(response: ReservationResponse): Reservation =
        response.reservations.orEmpty().firstOrNull { it.confirmationNumber == request.confirmationNumber }
            ?: throw NoSuchElementException("Reservation ${request.confirmationNumber} not found (${response.status})")
}

class ReservationStatusMapper : io.reactivex.functions.Function<ReservationResponse, ReservationStatus> {
    override fun apply(response: ReservationResponse): ReservationStatus =
        response.reservations.orEmpty().first().let { ReservationStatus(it.confirmationNumber, it.stage) }
}

internal fun okHttpLogger(tag: String, level: HttpLoggingInterceptor.Level) =
    HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.d(tag, it) }).also { it.level = level }

/** An identity document type as a spinner item. */
class IdentityTypeUI(val type: Type) {
    override fun toString() = t("identity_type_" + type.name.lowercase())
}
