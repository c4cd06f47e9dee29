package com.renleren.common.utils

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

object DownloadUrl {
    private val client by lazy { OkHttpClient() }

    /** GETs the URL on the IO scheduler; the body as text, or an IOException for a non-2xx answer. */
    fun asString(url: String): Single<String> = Single.fromCallable {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} ${response.message()}")
            response.body()!!.string()
        }
    }.subscribeOn(Schedulers.io())
}
