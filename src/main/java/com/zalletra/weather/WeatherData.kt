package com.zalletra.weather

import com.renleren.common.utils.UnitUtils
import java.util.Date

/** One reading or one forecast day; [dt] is in Unix seconds. */
data class Weather(
    val dt: Long?,
    val icon: String?,
    val current: Double? = null,
    val description: String?,
    val tempMin: Double?,
    val tempMax: Double?,
    val wind: Double? = null,
    val humidity: Double? = null,
    val name: String? = null
) {
    val timestamp get() = dt
    val min get() = tempMin
    val max get() = tempMax
}

/** Where and how a result was downloaded, and until when it may be reused. */
data class WeatherMetadata(val system: UnitUtils.System, val lat: Double, val lon: Double, val url: String, val expires: Date) {
    val valid get() = Date().before(expires)
}

data class Forecast(val metadata: WeatherMetadata, val days: List<Weather>?)
