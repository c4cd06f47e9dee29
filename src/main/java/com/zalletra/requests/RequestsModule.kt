package com.zalletra.requests

import com.zalletra.app.EntityConfig
import com.zalletra.app.Server
import com.zalletra.requests.newRequests.UniworldApi
import com.zalletra.requests.newRequests.UniworldChecker
import io.reactivex.schedulers.Schedulers
import org.koin.dsl.module.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The Uniworld server of the loaded entity (setting "uniworld_url"); its URL is known only once the entity is loaded. */
private fun uniworldApi(): UniworldApi {
    val url = EntityConfig.getBlockingGet<EntityConfig.Status.Loaded>()?.settings?.uniworldUrl
            ?: throw IllegalStateException("No uniworld_url in the entity settings")
    return Retrofit.Builder()
            .baseUrl(Server.url(url, "uniworld/"))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(UniworldApi::class.java)
}

/** Request forms: the Uniworld server and its background checker (needs the guest-assistant module's BoxStore). */
val requestsKoinModule = module {
    factory { uniworldApi() }
    single { UniworldChecker(get()) { uniworldApi() } }
}
