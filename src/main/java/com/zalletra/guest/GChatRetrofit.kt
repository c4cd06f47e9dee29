/*
 * Builds the Retrofit client for Google Chat webhooks, which reads plain strings and Gson JSON and
 * returns RxJava 2 types. Every request passes through an interceptor that swaps the Google Chat
 * base for the prefix that Server.url returns.
 */
package com.zalletra.guest

import com.zalletra.app.Server
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * The Retrofit base; absolute webhook URLs passed to calls are rewritten only when they start with
 * this.
 */
private const val GOOGLE_CHAT = "https://chat.googleapis.com/"

/** GChat's client; the `zalletra.server` setting sends its absolute webhook URLs to that server's `gchat/`. */
internal fun createRetrofit(): Retrofit = Retrofit.Builder()
    .baseUrl(GOOGLE_CHAT)
    .client(OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request()
        // The part after GOOGLE_CHAT is appended to Server.url's result; a URL without that prefix
        // is appended whole.
        val url = Server.url(GOOGLE_CHAT, "gchat/") + request.url().toString().removePrefix(GOOGLE_CHAT)
        // Only the URL changes; the method, headers and body go through as they were.
        chain.proceed(request.newBuilder().url(url).build())
    }.build())
    .addConverterFactory(ScalarsConverterFactory.create())
    .addConverterFactory(GsonConverterFactory.create())
    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
    .build()
