/*
 * Shared types, mappers and factories for the check-in backend: the Koin binding of the
 * repository, config and state models, and conversion of a stored user into check-in data.
 * AuthenticateRoomInfo, AuthenticateResultMapper and AuthenticateMapError are Rx functions for a
 * login chain. They turn a login reply into stays, turn an empty result into an error, and turn an
 * HTTP refusal into AuthenticationError. The client and logger factories build the HTTP stack with
 * full body logging.
 */
package com.zalletra.checkinnonius

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zalletra.app.ConnectedToRequiredWiFi
import com.zalletra.app.Server
import com.zalletra.common.Analytics
import com.zalletra.guestassistant.user.User
import com.zalletra.hub.HubAuthenticationResponse
import io.reactivex.Single
import io.reactivex.SingleSource
import kotlinx.android.parcel.Parcelize
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module.module
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.OffsetDateTime
import retrofit2.HttpException
import java.util.concurrent.TimeUnit

/** The Nonius check-in repository, one for the app. */
val checkinNoniusKoinModule = module {
    // single: Koin creates one repository on first request and hands the same instance to
    // everyone.
    single<CheckinNoniusRepositoryInterface> { CheckinNoniusRepository() }
}

/** Settings of the Nonius client (see CheckinNoniusRepository.refreshConfig). */
data class NoniusCloudConfig(
    val url: String = Server.url("https://checkin-backend.example/", "nonius/"),
    val demoReservationNumber: String? = null,
    val demoRoomNumber: String? = null,
    val requiresWiFi: List<String>? = null,
    val authenticateWithRoom: Boolean = false,
    val authenticateWithHub: Boolean = false,
    val entityId: Int = 0,
    val mac: String = "00:00:00:00:00:00"
)

/** Last values typed in the check-in form. */
data class CheckinFieldsData(val reservation: String? = null, val lastName: String? = null, val roomNumber: String? = null)

/** Guest checked in (reservation data on the stored user) or not. */
sealed class CheckinNoniusState {
    /**
     * The guest has no check-in.
     */
    object NoCheckin : CheckinNoniusState()
    data class CheckedIn(val checkinData: CheckinData) : CheckinNoniusState()
}

/** Snapshot of the stored check-in; [timestamp] is the time of the last backend validation. */
data class CheckinData(
    val reservation: String,
    val reservationName: String,
    val internalReservation: String,
    val room: String?,
    val checkoutDate: OffsetDateTime,
    val timestamp: OffsetDateTime?
)

/**
 * Missing numbers become empty strings. internalReservation tries pmsReservationNumber, then
 * reservationNumber, then "". An unknown checkout falls back to the current time, and timestamp
 * stays null because this conversion involves no backend validation.
 */
fun User.asCheckinData() = CheckinData(
    reservation = reservationNumber ?: "",
    reservationName = reservationName ?: "",
    internalReservation = pmsReservationNumber ?: reservationNumber ?: "",
    room = room,
    checkoutDate = checkOutDate ?: OffsetDateTime.now(),
    timestamp = null
)

fun isPreCheckinValidatedOf(user: User): Boolean = user.isPreCheckinValidated

/**
 * Any status but NotConnected counts as met.
 */
fun hasRequirementsOf(status: ConnectedToRequiredWiFi): Boolean = status != ConnectedToRequiredWiFi.NotConnected

/** The backend's reservation does not match the guest's. */
class InvalidRoomInfoException(message: String) : Exception(message)

/** The backend refused the guest's credentials. */
class AuthenticationError(message: String, cause: Throwable? = null) : Exception(message, cause)

/** Reply of the Nonius `authentication.php` call. */
data class AuthenticateResult(
    @SerializedName("reservation_nr") val reservationNr: String? = null,
    @SerializedName("room") val roomNr: String? = null
)

/** After a Nonius login, the room info of the reservation as stays. */
class AuthenticateRoomInfo(private val client: NoniusCloudApiClient, private val lastName: String?) {
    /**
     * Only a reply with both fields blank fails. With reservationNr "" and roomNr "12" the
     * room-info call still goes out, using an empty reservation number.
     */
    operator fun invoke(authResult: AuthenticateResult): Single<List<HubAuthenticationResponse>> =
        if (authResult.reservationNr.isNullOrBlank() && authResult.roomNr.isNullOrBlank())
            Single.error(AuthenticationError("No reservation for $lastName"))
        else client.service.roomInfo(authResult.reservationNr ?: "").map(AuthenticateRoomInfoMapper(client, lastName, authResult))
}

/** No stay found means the credentials were refused. */
object AuthenticateResultMapper {
    /**
     * An empty stay list turns into AuthenticationError, so callers handle "no stay" the same way
     * as refused credentials.
     */
    fun apply(list: List<HubAuthenticationResponse>): SingleSource<List<HubAuthenticationResponse>> =
        if (list.isEmpty()) Single.error(AuthenticationError("No stay found")) else Single.just(list)
}

/**
 * Another name for the same object, not a separate mapper.
 */
val AuthenticateHubMapper = AuthenticateResultMapper

/** HTTP 401/403/404 from the backend become [AuthenticationError]. */
class AuthenticateMapError : io.reactivex.functions.Function<Throwable, SingleSource<List<HubAuthenticationResponse>>> {
    /**
     * A 404 becomes AuthenticationError with the original HttpException kept as cause; a 500 or a
     * network error passes through unchanged.
     */
    override fun apply(t: Throwable): SingleSource<List<HubAuthenticationResponse>> =
        if (t is HttpException && t.code() in listOf(401, 403, 404)) Single.error(AuthenticationError(t.message(), t))
        else Single.error(t)
}

fun createGson(): Gson = Gson()

/**
 * BODY logs headers and full request and response bodies under the client's tag; both timeouts are
 * 30 seconds.
 */
fun createClient(): OkHttpClient = OkHttpClient.Builder()
    .addInterceptor(HttpLoggingInterceptor(okHttpLogger(NoniusCloudApiClient.TAG)).also { it.level = HttpLoggingInterceptor.Level.BODY })
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .build()

/**
 * Sends each OkHttp log line to the app's debug log under the given tag.
 */
internal fun okHttpLogger(tag: String) = HttpLoggingInterceptor.Logger { com.renleren.common.utils.Log.d(tag, it) }

object CheckinNoniusAnalytics : KoinComponent {
    /**
     * Injected from Koin on first use, where Analytics is bound to a single AnalyticsFirebase.
     */
    val analytics: Analytics by inject()
}

@Parcelize
data class CheckNoniusRequirementsConfig(val iconRes: Int?, val iconUrl: String?, val title: CharSequence) : Parcelable

/**
 * roomNumber is empty unless the form supplies one.
 */
data class ReservationFormResult(val lastName: String, val reservation: String, val roomNumber: String = "")
