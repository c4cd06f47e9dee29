/*
 * Wraps the Pestana cloud HTTP API behind RxJava Singles. A lazily built OkHttp client adds basic
 * auth, body logging and a user agent. Retrofit, built on that client, creates the service
 * interface, and each public method sends one request through that service. Check-in responses are
 * checked for an OK status, while in-stay reservation searches and status lookups are reshaped by
 * mapper functions before reaching the caller.
 */
package com.zalletra.checkinpestana

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.zalletra.checkinpestana.pestana.CheckReservationStatusRequest
import com.zalletra.checkinpestana.pestana.Cod
import com.zalletra.checkinpestana.pestana.MembershipLoginRequest
import com.zalletra.checkinpestana.pestana.OnlineCheckInRequest
import com.zalletra.checkinpestana.pestana.OnlineCheckInResponse
import com.zalletra.checkinpestana.pestana.PestanaApiInterface
import com.zalletra.checkinpestana.pestana.PestanaLoginResponse
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.ReservationResponse
import com.zalletra.checkinpestana.pestana.ReservationStatus
import com.zalletra.checkinpestana.pestana.SearchByConfirmationNumberRequest
import com.zalletra.checkinpestana.pestana.SearchByMembershipRequest
import com.zalletra.common.UserAgentInterceptorRequest
import io.reactivex.Single
import io.swagger.client.auth.HttpBasicAuth
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * ## PestanaCloudApiClient
 * An API proxy for a cloud version of pestana check in.
 *
 * ----
 */
class PestanaCloudApiClient(val config: PestanaCloudConfig) {

    /**
     * Built on first use, so the config and the stored app context are read only then.
     * Interceptors run in the order added, so the logger sees the Authorization header set by
     * basic auth and must redact it.
     */
    private val client by lazy {
        OkHttpClient.Builder()
                .addInterceptor(HttpBasicAuth(config.user, config.pass))
                .addInterceptor(okHttpLogger(TAG, HttpLoggingInterceptor.Level.BODY).apply { redactHeader("Authorization") })
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    /**
     * createAsync makes each Single enqueue its call instead of blocking the subscribing thread.
     * JSON dates are handled with the ISO local date-time format.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(config.url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(JSON(formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME).gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
    }

    private val service: PestanaApiInterface by lazy { retrofit.create(PestanaApiInterface::class.java) }


    /**
     * The mapper receives the original request along with the response.
     */
    fun searchInStayReservation(request: SearchByConfirmationNumberRequest): Single<Reservation> {
        return service.Reservation_SearchReservationByConfirmationNumber(request)
                .map(InStayReservationMapper(request))
    }

    fun preCheckInReservation(request: OnlineCheckInRequest): Single<OnlineCheckInResponse> {
        return service.CheckIn_OnlineCheckIn(request).map {
            // Any status code other than OK is thrown inside map, which ends the Single with a
            // PestanaApiError instead of a value.
            if (it.status.cod != Cod.OK.name) {
                throw PestanaApiError("preCheckInReservation", it.status)
            }
            it
        }
    }

    fun reservationStatus(number: String): Single<ReservationStatus> {
        return service.Reservation_CheckReservationStatus(CheckReservationStatusRequest(confirmationNumber = number))
                .map(ReservationStatusMapper())
    }

    /**
     * Unlike check-in, login and membership searches return the raw response with no status check.
     */
    fun pestanaLogin(emailOrMembershipNumber: String, password: String): Single<PestanaLoginResponse> {
        return service.PestanaLogin(MembershipLoginRequest(emailOrMembershipNumber, password))
    }

    fun getPestanaReservations(pestanaID: String, membershipNumber: String): Single<ReservationResponse> {
        return service.Reservation_SearchReservationByMembershipNumber(
                SearchByMembershipRequest(pestanaID, membershipNumber, null))
    }

    private fun timestamp() = (System.currentTimeMillis() / 1000).toString()

    companion object {
        private val TAG = PestanaCloudApiClient::class.java.simpleName
    }
}
