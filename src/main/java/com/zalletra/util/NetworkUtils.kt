/*
 * Checks that the device is online and the app server reachable, and builds the shared "service
 * not available" dialog. The check runs on the io scheduler once subscribed. It looks at
 * connectivity first, then sends a HEAD request to MySightApi's URL. Each failure becomes a
 * NetworkingUtils exception.
 */
package com.zalletra.util

import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import com.renleren.common.CFApp
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.app.t
import com.zalletra.common.buildOkAlert
import com.zalletra.common.keys.AppTranslationKeys
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import pt.beware.RouteCore.Sync.MySightApi

object NetworkUtils {
    /**
     * Built on first use. callTimeout caps the whole call (connect, send and read) at ten seconds.
     */
    private val client by lazy { OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build() }

    /** Completes when the device is online and the app server answers; else NotConnectedException or ServerUnavailableException. */
    fun serverAccessibleCompletable(): Completable = Completable.fromAction {
        val connectivity = CFApp.storedContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Missing network info counts as offline.
        if (connectivity.activeNetworkInfo?.isConnected != true) throw NetworkingUtils.NotConnectedException()
        // Without a server URL there is nothing to probe, so this is reported as server
        // unavailable.
        val url = MySightApi.Get().url ?: throw NetworkingUtils.ServerUnavailableException("No server URL")
        val code = try {
            // HEAD fetches no body. use closes the response once the status code is read.
            client.newCall(Request.Builder().url(url).head().build()).execute().use { it.code() }
        } catch (e: IOException) {
            throw NetworkingUtils.ServerUnavailableException(e.message)
        }
        // Only 5xx fails the check. A 4xx still proves the server answered.
        if (code >= 500) throw NetworkingUtils.ServerUnavailableException("HTTP $code from $url")
    }.subscribeOn(Schedulers.io())

    /**
     * The alert has a translated title and an OK button, ready to show.
     */
    fun buildServiceNotAvailable(context: Context): AlertDialog.Builder =
        context.buildOkAlert(t("service_not_available"), t(AppTranslationKeys.UNEXPECTED_ERROR_TRY_LATER))
}
