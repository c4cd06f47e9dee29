package com.zalletra.app

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.renleren.common.CFApp
import com.renleren.common.utils.NetworkingUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/** Whether the device is on one of the Wi-Fi networks a feature needs; Unknown when that can't be told. */
enum class ConnectedToRequiredWiFi { Connected, NotConnected, Unknown }

/** The device's connectivity, and whether the app's servers answer. */
object NetworkObservable {
    private val client by lazy { OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build() }
    private val context get() = CFApp.storedContext

    /** Emits on subscription and at every change of the device's network. */
    @Suppress("DEPRECATION")
    private val networkChanges: Observable<Unit> = Observable.create<Unit> { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = emitter.onNext(Unit)
        }
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION).apply { addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) })
        emitter.setCancellable { context.unregisterReceiver(receiver) }
        emitter.onNext(Unit)
    }

    @Suppress("DEPRECATION")
    private fun isConnected(): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    fun getInternetConnectionObservable(): Observable<Boolean> = networkChanges.map { isConnected() }.distinctUntilChanged()

    @get:JvmName("internetConnectionObservableValue")
    val internetConnectionObservable: Observable<Boolean> get() = getInternetConnectionObservable()

    /** Completes when the app server answers; errors with NotConnectedException without a network, ServerUnavailableException when it doesn't answer. */
    fun getServerReachableOrException(): Completable = Completable.defer {
        if (!isConnected()) Completable.error(NetworkingUtils.NotConnectedException())
        else ping(AppObservables.build.server.app)
    }

    fun getServerReachable(): Observable<Boolean> = getServerReachableOrException().toSingleDefault(true).onErrorReturnItem(false).toObservable()

    /** Completes when [url] answers below 500; errors with ServerUnavailableException otherwise. */
    fun ping(url: String): Completable = Completable.fromAction {
        val code = try {
            client.newCall(Request.Builder().url(url).head().build()).execute().use { it.code() }
        } catch (e: Exception) {
            throw NetworkingUtils.ServerUnavailableException()
        }
        if (code >= 500) throw NetworkingUtils.ServerUnavailableException()
    }.subscribeOn(Schedulers.io())

    /** Whether the current Wi-Fi is one of [ssids]; Unknown when none is asked for or the network's name can't be read. */
    @SuppressLint("MissingPermission")
    fun isConnectedToWifi(ssids: List<String>?): Observable<ConnectedToRequiredWiFi> = networkChanges.map {
        @Suppress("DEPRECATION")
        val ssid = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.ssid?.trim('"')
        when {
            ssids.isNullOrEmpty() || ssid == null || ssid == WifiManager.UNKNOWN_SSID.trim('<', '>') || ssid == WifiManager.UNKNOWN_SSID -> ConnectedToRequiredWiFi.Unknown
            ssids.any { it.trim() == ssid } -> ConnectedToRequiredWiFi.Connected
            else -> ConnectedToRequiredWiFi.NotConnected
        }
    }.distinctUntilChanged()
}
