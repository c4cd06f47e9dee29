package com.zalletra.common.keys

import com.zalletra.common.Analytics
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object StatisticConstants : KoinComponent {
    val analytics: Analytics by inject()

    /** The app a guest takes directions with. */
    enum class AppForDirections { CABIFY }
}
