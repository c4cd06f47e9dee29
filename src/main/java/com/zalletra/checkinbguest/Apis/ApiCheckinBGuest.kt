/*
 * Builds an HTTP client for the reservation look-up on the app server and exposes it as a single
 * Rx call. The Retrofit service is created on first use, with logging, user-agent and bearer-token
 * interceptors. The base URL and token are read from the Koin-provided Server at that moment, so
 * later changes to them do not reach this instance.
 */
package com.zalletra.checkinbguest.Apis

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.zalletra.app.Server
import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestuapi.BearerAuth
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** B-Guest's reservation look-up, on the app server's API with the app token. */
class ApiCheckinBGuest : KoinComponent {

    interface Service {
        /**
         * A GET request with all four values sent as query parameters; Gson decodes the reply body
         * into ReservationBGuestObject.
         */
        @GET("bguest/reservation")
        fun getReservationInfo(@Query("tenantId") tenantId: String, @Query("reservationNumber") reservationNumber: String,
                               @Query("lastName") lastName: String, @Query("salt") salt: String): Single<ReservationBGuestObject>
    }

    private val service: Service by lazy {
        // createAsync runs each call on OkHttp's own dispatcher threads, so callers need no
        // subscribeOn. BASIC logging writes only the request and response lines, and both timeouts
        // are 30 seconds.
        Retrofit.Builder()
            .client(OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { Log.d("BGuest", it) }).apply { level = HttpLoggingInterceptor.Level.BASIC })
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .addInterceptor(BearerAuth(get<Server>().authToken))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(get<Server>().api)
            .build()
            .create(Service::class.java)
    }

    /**
     * Nothing is sent until the Single is subscribed, and each subscription makes a new request; a
     * non-2xx reply fails the Single with Retrofit's HttpException.
     */
    fun getReservationInfo(tenantId: String, reservationNumber: String, lastName: String, salt: String): Single<ReservationBGuestObject> =
        service.getReservationInfo(tenantId, reservationNumber, lastName, salt)
}
