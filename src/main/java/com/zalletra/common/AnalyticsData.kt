package com.zalletra.common

import com.google.firebase.analytics.FirebaseAnalytics
import com.renleren.common.CFApp
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

/** What analytics knows of the user: an id and the user properties. */
class AnalyticsData(val userId: String?, val userProperties: Map<AnalyticsProperty, Any?>)

fun firebaseAnalyticsInitializer(): FirebaseAnalytics = FirebaseAnalytics.getInstance(CFApp.storedContext)

object StaysAnalytics : KoinComponent {
    val analytics: Analytics by inject()
}
