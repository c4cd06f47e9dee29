/*
 * Describes where and how the Pestana cloud client connects. The default URL points at the
 * production host only for a non-debug build on the Prod server, and at the test host otherwise.
 */
package com.zalletra.checkinpestana

import com.zalletra.app.AppObservables
import com.zalletra.app.Server

/**
 * ## PestanaCloudConfig
 *
 * Configuration for [PestanaCloudApiClient]
 */
data class PestanaCloudConfig(val hotel: String,
                              val url: String = Server.url(if (AppObservables.build.server == Server.Prod && !AppObservables.build.isDebug) "https://api.hotelcloud.example" else "https://api-test.hotelcloud.example", "pestana/"),
                              val user: String = "API_USER_PLACEHOLDER",
                              val pass: String = "API_PASSWORD_PLACEHOLDER",
                              val demoReservationNumber: String? = "12577263",
                              val mac: String = "00:00:00:00:00:00"
) {
    companion object {
        /**
         * The hotel entry is required and must be a String, or the cast throws. Host and demo
         * reservation number override the defaults only when present as Strings, so a non-String
         * host keeps the computed default URL.
         */
        fun fromMap(map: Map<String, Any?>) = PestanaCloudConfig(
                hotel = map["hotel"] as String
        ).let {
            it.copy(url = map["host"] as? String ?: it.url,
                    demoReservationNumber = map["demo_reservation_number"] as? String ?: it.demoReservationNumber)
        }

    }
}
