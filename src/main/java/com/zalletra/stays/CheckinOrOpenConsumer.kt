/*
 * Opens the stays screen from whatever state value it is given. A `CheckinPestanaState.LoggedIn`
 * value launches `StaysActivity` directly. Any other value, including states of unrelated types,
 * since `T` is unconstrained, launches `CheckinPestanaDialogActivity` carrying a config that names
 * `StaysActivity` as its follow-up.
 */
package com.zalletra.stays

import android.content.Context
import android.content.Intent

import com.renleren.common.CFApp
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinDialogConfig
import com.zalletra.checkinpestana.CheckinPestanaDialogActivity
import com.zalletra.checkinpestana.CheckinPestanaState
import com.zalletra.common.StaysAnalytics

import io.reactivex.functions.Consumer

class CheckinOrOpenConsumer<T>(private val context: Context) : Consumer<T> {

	override fun accept(state: T & Any) {
		// Both branches log the same analytics event first, so the event is recorded whether or
		// not the user is logged in.
		val intent = when (state) {
			             is CheckinPestanaState.LoggedIn -> {
				             StaysAnalytics.analytics.event("HOME_SCREEN", "SELECT_YOUR_STAYS")

				             Intent(CFApp.storedContext, StaysActivity::class.java)
			             }

			             else -> {
				             StaysAnalytics.analytics.event("HOME_SCREEN", "SELECT_YOUR_STAYS")
				             // The follow-up intent inside the config targets `StaysActivity`, and
				             // the message text joins two translated strings with a newline.
				             val config =
						             CheckinDialogConfig("YourStays", Intent(CFApp.storedContext, StaysActivity::class.java),
						                                 R.drawable.icon_your_stays,
						                                 t("YOUR_STAYS"),
						                                 "${t("confirm_login_stays")}\n${t("confirm_login_ppg")}",
						                                 t("stays_enabled"),
						                                 t("open_stays"))

				             // The dialog receives the config as the extra named "config", so it
				             // must read it back under that exact key.
				             Intent(context, CheckinPestanaDialogActivity::class.java).putExtra("config", config)
			             }
		             }
		context.startActivity(intent)
	}
}
