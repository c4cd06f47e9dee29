/*
 * Fetches a guest's bill from the server's in-stay billing endpoint as an RxJava Single. Three
 * lazy properties chain together: the first getBill call creates the service, which builds the
 * Retrofit instance, which builds the OkHttp client, so none exists before then. The client adds
 * logging, a user-agent header and a bearer token, and JSON dates are parsed as ISO local
 * date-times.
 */
package com.zalletra.bill.Apis

import com.renleren.common.CFApp
import com.renleren.common.utils.JSON
import com.zalletra.app.Server
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestassistant.stays.okHttpLogger
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.BearerAuth
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ApiBill : KoinComponent {

    private val serviceWithAccessToken: BillNetworkAPI by lazy {
        retrofitWithAccessToken.create(BillNetworkAPI::class.java)
    }

    private val retrofitWithAccessToken: Retrofit by lazy {
        Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(JSON(formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME).gson))
                .client(clientWithAccessToken)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .baseUrl(get<Server>().api)
                .build()
    }

    /**
     * Built once per ApiBill instance; blockingFirst blocks the calling thread until the user
     * observable emits, and that one token is then sent on every request this instance makes.
     * Reads may take up to 120 seconds.
     */
    private val clientWithAccessToken by lazy {
        OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(okHttpLogger("Bill")).apply { level = HttpLoggingInterceptor.Level.HEADERS })
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .addInterceptor(get<UserRepositoryInterface>().userObservable.map { it.accessToken }.blockingFirst().let { BearerAuth(it) })
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()
    }

    /**
     * Retrofit drops a query parameter whose argument is null, but the default empty reservationId
     * still sends ReservationId with an empty value.
     */
    fun getBill(
            id: String?,
            entityId: Long?,
            chatUserId: Long,
            guestAccountId: String,
            reservationId: String? = "",
            room: String
    ): Single<BillResponse> {
        return serviceWithAccessToken.getBill(id, entityId, chatUserId, guestAccountId, reservationId, room)
    }
}
