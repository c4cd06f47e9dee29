/*
 * Builds a multi-line diagnostics report from six combined values, starting with header lines for
 * the app id, entity name, device, package, version and current Wi-Fi SSID. The asterisks and
 * backticks are text markup for the report. The result is cast to R without a check, so callers
 * must use R as String.
 */
package com.zalletra.settings

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import com.renleren.common.CFApp
import com.zalletra.BuildConfig
import com.zalletra.app.EntityConfig
import io.reactivex.functions.Function6

class SendDataZipper<T1 : Any, T2 : Any, T3 : Any, T4 : Any, T5 : Any, T6 : Any, R : Any>(val loaded: EntityConfig.Status.Loaded) : Function6<T1, T2, T3, T4, T5, T6, R> {
    override fun apply(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5, t6: T6) =
            with(ArrayList<String>()) {

                // 1. Header
                val name = loaded.entity.name
                // blockingFirst blocks the calling thread until the status emits, and the cast
                // throws if that first status is not HasAppId.
                val id = "${(EntityConfig.status.blockingFirst() as EntityConfig.Status.HasAppId).appId}:$name"
                val dev = "${Build.BRAND.capitalize()} ${Build.MODEL} *SDK:* ${Build.VERSION.SDK_INT}"
                add("*$id* – $dev")

                add("*PackageName:* `${CFApp.storedContext.packageName}`")

                // 2. App Version
                add("*Version:* ${SettingsAdapter.getVersionName(CFApp.storedContext)}  *GIT:* `${BuildConfig.GIT}`")

                // 3. WI-FI
                val wifiManager = (CFApp.storedContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
                add("*Current WIFI:* `${wifiManager.connectionInfo.ssid}`")

                // 4. WI-FI requirement
                add("*Requires WIFI:* $t1")

                // User
                add("*User:* $t6")

                // Checkin
                add("*Checkin:* $t3")

                // Ping TV
                add("*Ping TV Backend Auth:* $t4")

                // TVs
                add("*TVs:* $t2")

                // Push token
                add("*PushToken:*\n$t5")

                // Lines are joined in the order they were added, so the inputs appear as t1, t6,
                // t3, t4, t2, t5 rather than in parameter order.
                return@with joinToString("\n")
            } as R
}
