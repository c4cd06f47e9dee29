package com.zalletra.guestuapi

import okhttp3.Interceptor
import okhttp3.Response

/** Adds "Authorization: Bearer <token>"; a null token leaves the request as it is. */
class BearerAuth(private val token: String?) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
