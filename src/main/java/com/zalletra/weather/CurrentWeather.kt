/*
 * Pairs a weather reading with its request metadata, exposes location and validity, and formats a
 * log line.
 */
package com.zalletra.weather

import com.zalletra.util.TimeUtils
import java.util.Date

//region DATA MODEL
data class CurrentWeather(val metadata: WeatherMetadata, val weather: Weather) {
	val url get() = metadata.url
	val lat get() = metadata.lat
	val lon get() = metadata.lon

	private
	/**
	 * The timestamp is in seconds and is multiplied to milliseconds, so 1000 becomes 1,000,000; a
	 * missing value gives 0.
	 */
	val timestampStr get() = TimeUtils.getDateAsStringForHumansAndMachines(Date((weather.timestamp ?: 0) * 1000))

	/**
	 * Valid only when the metadata is valid and a current reading is present.
	 */
	val valid get() = metadata.valid && weather.current != null

	override fun toString(): String {
		val degreeSign = "\u00ba" + metadata.system.temperature()!!
		val current = weather.current
		return "Current Weather @ $lat,$lon @ ${TimeUtils.getDateAsStringForHumansAndMachines(Date(
				(weather.timestamp ?: 0) * 1000))}: ${if (current != null) "$current$degreeSign" else "2131362104$degreeSign - 2131362098$degreeSign"}"
	}
	//endregion
}
