/*
 * Posts text messages to a chat space through a Retrofit service. post(text) wraps the message in
 * a GoogleChatPayload, sends it via postGoogle with retryWithInternet, drops the response body and
 * subscribes on the io scheduler. Retrofit and the service are built lazily on first use.
 */
package com.zalletra.guest

import com.zalletra.app.AppObservables
import com.zalletra.app.retryWithInternet
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

class GChat {

  private val retrofit: Retrofit by lazy { createRetrofit() }
  val service: GChatService by lazy { retrofit.create(GChatService::class.java) }

  private fun post(payload: GoogleChatPayload): Single<String> {
    return service.postGoogle(payload)
  }

  fun post(text: String): Completable {
    // For isGP builds the device id is prepended in asterisks on its own line, e.g. "*abc*\nhi";
    // otherwise the text is sent unchanged.
    val message = if (AppObservables.build.isGP) {
      "*${GuestHelper.get().displayDeviceId()}*\n$text"
    } else {
      text
    }
    return post(payload = GoogleChatPayload(message)).retryWithInternet("GChat", "post retry").ignoreElement()
      .subscribeOn(Schedulers.io())
  }

  data class GoogleChatPayload(val text: String)

  interface GChatService {
    @POST(
      "https://chat.googleapis.com/v1/spaces/SPACE_ID/messages?key=YOUR_API_KEY" +
        "&token=YOUR_WEBHOOK_TOKEN"
    )
    fun postGoogle(@Body body: GoogleChatPayload): Single<String>

    @POST(
      "https://chat.googleapis.com/v1/spaces/TEST_SPACE_ID/messages?key=YOUR_API_KEY" +
        "&token=YOUR_TEST_WEBHOOK_TOKEN"
    )
    fun postGoogleTest(@Body body: GoogleChatPayload): Single<String>
  }
}
