/*
 * Sends stay updates for a chat user to the server API. Each instance builds its own OkHttp
 * client, which logs requests at basic level, adds the user agent and attaches a bearer token, and
 * wraps it in Retrofit with Gson and RxJava2. updateStay forwards straight to the generated
 * service.
 */
package com.zalletra.guestassistant.stays

import com.renleren.common.CFApp
import com.zalletra.api.ApiApiInterface
import com.zalletra.api.ChatUserHistoryRecordDTO
import com.zalletra.api.ChatUserHistoryRecordDTOSimple
import com.zalletra.app.Server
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

class ApiStays : KoinComponent {

    private val okHttp = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor(okHttpLogger("Stays")).apply { level = HttpLoggingInterceptor.Level.BASIC })
            .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
            .addInterceptor(BearerAuth(get<Server>().authToken))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    private val retrofit = Retrofit.Builder().client(okHttp)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(get<Server>().api)
            .build()

    private val service = retrofit.create(ApiApiInterface::class.java)

    fun updateStay(chatUserId: Long, stayId: Long?, userHistoryRecord: ChatUserHistoryRecordDTOSimple): Single<ChatUserHistoryRecordDTO> =
            service.EndUsers_UpdateUserStay(chatUserId, stayId, userHistoryRecord)

}
