/*
 * An OkHttp interceptor that sends each request as a copy with a fixed User-Agent, built once from
 * the app label, version name, Android release and device model.
 */
package com.zalletra.common

import android.content.Context
import android.os.Build
import com.renleren.common.extensions.appVersionName
import okhttp3.Interceptor
import okhttp3.Response

/** Sends "<app name>/<version> (Android <release>; <model>)" as the User-Agent of every request. */
class UserAgentInterceptorRequest(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())

    companion object {
        fun fromContext(context: Context): Interceptor = UserAgentInterceptorRequest(
                "${context.applicationInfo.loadLabel(context.packageManager)}/${context.appVersionName()} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})")
    }
}
