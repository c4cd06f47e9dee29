/*
 * Builds OpenWeatherMap request URLs for current weather and daily forecasts, downloads them as Rx
 * Singles and parses the JSON into CurrentWeather and Forecast objects. Queries are either by
 * coordinates (lat/lon) or by a city string. Each successful parse stores its result in
 * latestWeather or latestForecast, tagged with the unit system, coordinates, request URL and an
 * expiry time. The coordinate-based calls return that stored result without a download while it
 * still matches the URL. The city-based current-weather call also overwrites lat and lon with the
 * city's coordinates, which redirects later coordinate requests and changes equality.
 */
package com.zalletra.weather

import android.location.Location
import com.renleren.common.CFApp
import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.DownloadUrl
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import com.zalletra.app.Server
import io.reactivex.Single
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.Transient

/**
 * Holds one position and unit system plus the last parsed results; lat and lon are mutable and
 * feed every coordinate URL.
 */
class MeteoLoader(
    var entityId: Int,
    var lat: Double,
    var lon: Double,
    var weatherCities: List<String>? = emptyList(),
    var unitSystem: UnitUtils.System = UnitUtils.getSystem()
) {

    /**
     * Last parsed current weather; marked transient so JVM serialization leaves it out, and shared
     * by both current-weather load paths.
     */
    @Transient
    private var latestWeather: CurrentWeather? = null

    /**
     * Last parsed forecast; both forecast load paths write it, and forecastWeather reads it as its
     * cache.
     */
    @Transient
    private var latestForecast: Forecast? = null

    /**
     * Copies the Location's latitude and longitude into the primary constructor, so later changes
     * to the Location are not seen.
     */
    constructor (
        entityId: Int,
        location: Location,
        weatherCities: List<String>? = emptyList(),
        units: UnitUtils.System = UnitUtils.getSystem()
    ) : this(entityId, location.latitude, location.longitude, weatherCities, units)

    /**
     * Never consults the cache and always downloads, but a successful parse still replaces
     * latestWeather and the loader's lat/lon.
     */
    fun currentWeatherCities(location: String): Single<CurrentWeather> {
        val url = currentWeatherCitiesUrl(location)
        return loadCurrentWeatherCities(url)
    }


    /**
     * Always downloads, then replaces latestForecast with the city forecast.
     */
    fun forecastWeatherCities(location: String): Single<Forecast> {
        val url = forecastCitiesUrl(location)
        return loadForecastCities(url)
    }

    fun currentWeather(): Single<CurrentWeather> {
        val url = getCurrentWeatherUrl()
        // Serves the cached object only when its stored URL equals the freshly built one, so any
        // change to lat, lon or unitSystem forces a new download.
        if (isCurrentWeatherCacheValid(url)) return Single.just(latestWeather)

        return loadCurrentWeather(url)
    }

    fun forecastWeather(): Single<Forecast> {
        val url = getForecastUrl()
        if (isForecastCacheValid(url)) return Single.just(latestForecast)
        return loadForecast(url)
    }

    /**
     * Uses Locale.US so the decimal separator is always a dot; lat 51.5074 and lon -0.1278 give
     * "lat=51.50740&lon=-0.12780".
     */
    private fun getLocationString() : String {
        return String.format(Locale.US, "lat=%.5f&lon=%.5f", lat, lon)
    }

    /**
     * The location text is inserted into the query exactly as given, with no encoding.
     */
    private fun currentWeatherCitiesUrl(location: String): String {
        return "$BASE/weather?q=$location&units=$unitSystem&appid=YOUR_OPENWEATHERMAP_APP_ID"
    }

    private fun forecastCitiesUrl(location: String): String {
        return "$BASE/forecast/daily?q=$location&units=$unitSystem&cnt=6&mode=json&appid=YOUR_OPENWEATHERMAP_APP_ID"
    }

    private fun getCurrentWeatherUrl(): String {
        return "$BASE/weather?${getLocationString()}&units=$unitSystem&appid=YOUR_OPENWEATHERMAP_APP_ID"
    }

    /**
     * Requests six daily entries; the parsers drop the first, so at most five days reach the
     * Forecast.
     */
    private fun getForecastUrl(): String {
        return "$BASE/forecast/daily?${getLocationString()}&units=$unitSystem&cnt=6&mode=json&appid=YOUR_OPENWEATHERMAP_APP_ID"
    }

    /**
     * All three checks must hold: the metadata reports valid, a current temperature is present,
     * and the stored URL matches the request.
     */
    private fun isCurrentWeatherCacheValid(url: String): Boolean {
        return latestWeather?.metadata?.valid == true
                && latestWeather?.weather?.current != null
                && latestWeather?.metadata?.url == url
    }

    /**
     * A missing or empty days list makes the cache invalid, so a forecast that parsed to null or
     * zero days is always re-downloaded.
     */
    private fun isForecastCacheValid(url: String): Boolean {
        return latestForecast?.metadata?.valid == true
                && !latestForecast?.days.isNullOrEmpty()
                && latestForecast?.metadata?.url == url
    }

    private fun loadCurrentWeatherCities(url: String): Single<CurrentWeather> {
        // A blank body raises IllegalStateException before the try block, so it reaches the
        // subscriber as an error without the warning logs.
        return DownloadUrl.asString(url).map { str: String ->
            val s = if (!str.isBlank()) str else throw IllegalStateException("URL $url didn't return data.")
            try {
                val json = JSONObject(s)
                // org.json returns NaN for a missing number, so a missing "dt" becomes null; a
                // present value like 1700000000.9 is truncated to 1700000000.
                val time = json.optDouble("dt").takeUnless { it.isNaN() }?.toLong()
                val main = json.optJSONObject("main")
                // For a missing key, optDouble yields NaN, not null, so temperatures can be NaN
                // even when "main" exists.
                val current = main?.optDouble("temp")
                val weatherJson =
                    json.optJSONArray("weather").takeIf { it.length() > 0 }?.getJSONObject(0)
                val description = weatherJson?.optString("main")
                val imgUrl = weatherJson?.optString("icon")
                val min = json.optJSONObject("main")?.optDouble("temp_min")
                val max = json.optJSONObject("main")?.optDouble("temp_max")
                val humidity = json.optJSONObject("main")?.optDouble("humidity")
                val wind = json.optJSONObject("wind")?.optDouble("speed")
                val coord = json.optJSONObject("coord")
                // Writes the response coordinates into the loader, so the next
                // getCurrentWeatherUrl or getForecastUrl targets this city.
                lat = coord.optDouble("lat")
                lon = coord.optDouble("lon")
                // Unlike the opt calls, getString throws when "name" is absent, sending the parse
                // into the catch block.
                val cityName = json.getString("name")
                latestWeather = CurrentWeather(
                    WeatherMetadata(unitSystem, coord.optDouble("lat"), coord.optDouble("lon"), url, timeout),
                    Weather(
                        dt = time,
                        icon = imgUrl,
                        current = current,
                        description = description,
                        tempMin = min,
                        tempMax = max,
                        wind = wind,
                        humidity = humidity,
                        name = cityName
                    )
                )
                latestWeather
            } catch (e: Exception) {
                // Cuts the logged URL at "&appid=", so the app id and anything after it stay out
                // of the warning log.
                Log.w(TAG, "URL: ${url.substringBefore("&appid=")}")
                Log.w(TAG, "JSON that failed: $s")
                Log.w(TAG, e.message.toString(), e)
                // Rethrowing turns the parse failure into the Single's error after logging;
                // latestWeather keeps its previous value.
                throw e
            }
        }
    }

    private fun loadForecastCities(url: String): Single<Forecast> {
        return DownloadUrl.asString(url).map { str: String ->
            val s = if (!str.isBlank()) str else throw IllegalStateException("URL $url didn't return data.")
            try {
                val json = JSONObject(s)
                val city = json.getJSONObject("city").getString("name")
                // The first entry of the list is skipped
                val daysJson = json.optJSONArray("list")?.let { daysJson ->
                    (1 until daysJson.length()).map {
                        // A six-entry list yields indices 1 to 5 and five days; a list with zero
                        // or one entry yields an empty list, and a missing "list" leaves days
                        // null.
                        daysJson.getJSONObject(it)
                    }
                }
                val days = daysJson?.map {
                    val time = it.optDouble("dt").takeUnless { it.isNaN() }?.toLong()
                    val temp = it.optJSONObject("temp")
                    val min = temp?.optDouble("min")
                    val max = temp?.optDouble("max")
                    val weatherJson =
                        it.optJSONArray("weather")?.takeIf { json -> json.length() > 0 }
                            ?.getJSONObject(0)
                    val description = weatherJson?.optString("main")
                    val imgUrl = weatherJson?.optString("icon")

                    return@map Weather(
                        dt = time,
                        icon = imgUrl,
                        description = description,
                        tempMin = min,
                        tempMax = max,
                        name = city
                    )
                }

                // getJSONObject throws if "city" or "coord" is missing, so a forecast without city
                // coordinates fails as a whole.
                val coord = json.getJSONObject("city").getJSONObject("coord")
                latestForecast = Forecast(
                    WeatherMetadata(
                        unitSystem,
                        coord.optDouble("lat"),
                        coord.optDouble("lon"),
                        url,
                        timeout
                    ), days
                )
                latestForecast
            } catch (e: Exception) {
                Log.w(TAG, "URL: ${url.substringBefore("&appid=")}")
                Log.w(TAG, "JSON that failed: $s")
                Log.w(TAG, e.message.toString(), e)
                // The toast appears only on devices CFApp reports as test devices; all other
                // devices only get the log lines and the error.
                if (CFApp.isTestDevice()) CodeUtils.toast("Meteo Service Failed!")
                throw e
            }
        }
    }

    private fun loadCurrentWeather(url: String): Single<CurrentWeather> {
        return DownloadUrl.asString(url).map { str: String ->
            val s = if (!str.isBlank()) str else throw IllegalStateException("URL $url didn't return data.")
            try {
                val json = JSONObject(s)
                val time = json.optDouble("dt").takeUnless { it.isNaN() }?.toLong()
                val main = json.optJSONObject("main")
                val current = main?.optDouble("temp")
                val weatherJson =
                    json.optJSONArray("weather").takeIf { it.length() > 0 }?.getJSONObject(0)
                val description = weatherJson?.optString("main")
                val imgUrl = weatherJson?.optString("icon")
                val min = json.optJSONObject("main")?.optDouble("temp_min")
                val max = json.optJSONObject("main")?.optDouble("temp_max")
                val humidity = json.optJSONObject("main")?.optDouble("humidity")
                val wind = json.optJSONObject("wind")?.optDouble("speed")

                // Metadata takes the loader's own lat/lon, not coordinates from the response, so
                // the cached entry matches the URL that was built.
                latestWeather = CurrentWeather(
                    WeatherMetadata(unitSystem, lat, lon, url, timeout),
                    Weather(
                        dt = time,
                        icon = imgUrl,
                        current = current,
                        description = description,
                        tempMin = min,
                        tempMax = max,
                        wind = wind,
                        humidity = humidity
                    )
                )
                latestWeather
            } catch (e: Exception) {
                Log.w(TAG, "URL: ${url.substringBefore("&appid=")}")
                Log.w(TAG, "JSON that failed: $s")
                Log.w(TAG, e.message.toString(), e)
                throw e
            }
        }
    }

    private fun loadForecast(url: String): Single<Forecast> {
        return DownloadUrl.asString(url).map { str: String ->
            val s = if (!str.isBlank()) str else throw IllegalStateException("URL $url didn't return data.")
            try {
                val json = JSONObject(s)
                // The first entry of the list is skipped
                val daysJson = json.optJSONArray("list")?.let { daysJson ->
                    (1 until daysJson.length()).map {
                        daysJson.getJSONObject(it)
                    }
                }
                // Coordinate forecasts leave the city name unset on each day, unlike the
                // city-based parser.
                val days = daysJson?.map {
                    val time = it.optDouble("dt").takeUnless { it.isNaN() }?.toLong()
                    val temp = it.optJSONObject("temp")
                    val min = temp?.optDouble("min")
                    val max = temp?.optDouble("max")
                    val weatherJson =
                        it.optJSONArray("weather")?.takeIf { json -> json.length() > 0 }
                            ?.getJSONObject(0)
                    val description = weatherJson?.optString("main")
                    val imgUrl = weatherJson?.optString("icon")

                    return@map Weather(
                        dt = time,
                        icon = imgUrl,
                        description = description,
                        tempMin = min,
                        tempMax = max
                    )
                }

                latestForecast = Forecast(
                    WeatherMetadata(unitSystem, lat, lon, url, timeout), days
                )
                latestForecast
            } catch (e: Exception) {
                Log.w(TAG, "URL: ${url.substringBefore("&appid=")}")
                Log.w(TAG, "JSON that failed: $s")
                Log.w(TAG, e.message.toString(), e)
                if (CFApp.isTestDevice()) CodeUtils.toast("Meteo Service Failed!")
                throw e
            }
        }
    }

    /**
     * Compares only lat, lon and unitSystem; entityId and weatherCities are ignored, and the
     * result shifts when a city load rewrites lat/lon.
     */
    override fun equals(other: Any?): Boolean =
        this === other || ((other is MeteoLoader) && lat == other.lat && lon == other.lon && unitSystem == other.unitSystem)

    /**
     * Hashes the same three fields equals compares, so equal loaders hash alike.
     */
    override fun hashCode() = CodeUtils.hash(lat, lon, unitSystem)

    companion object {
        private val TAG: String = MeteoLoader::class.java.simpleName
        // The getter calls Server.url on every access, so each URL build reads its result anew.
        private val BASE get() = Server.url("https://api.openweathermap.org/data/2.5", "openweathermap/data/2.5")

        // Recomputed on each read as the current time plus the CFDuration's value in its unit,
        // here 1 and Calendar.HOUR; a parse at 14:20 stamps 15:20.
        private val timeout: Date
            get() {
                val duration = CFDuration(1, Calendar.HOUR)
                val calendar = Calendar.getInstance()
                calendar.add(duration.unit, duration.value.toInt())
                return calendar.time
            }
    }

}
