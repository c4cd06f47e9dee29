package com.zalletra.weather

import android.os.Bundle
import com.renleren.common.CFActivity
import com.renleren.common.extensions.logError
import com.renleren.common.extensions.mapNotNull
import com.zalletra.app.EntityConfig
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign

/**
 * The weather screen: the hotel's own place, or (setting "weather_cities") a tab per city. Waits for the loaded
 * entity configuration, then hosts a [WeatherFragment] fed by a [MeteoLoader].
 */
class WeatherActivity : CFActivity() {
    companion object {
        private val TAG = WeatherActivity::class.java.simpleName

        /** The configured cities, set before the fragment's view is made; empty for the hotel's own place. */
        var weatherCities: List<String> = emptyList()
            private set

        /** Kept for the next screen: one for the same hotel, cities and units reuses it, and so its one-hour cache. */
        private var loader: MeteoLoader? = null

        /** The city that the kept loader points at (its last city lookup), whose weather its cache holds. */
        private var loaderCity: String? = null
    }

    private lateinit var fragment: WeatherFragment
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disposables += EntityConfig.status
            .mapNotNull { it as? EntityConfig.Status.Loaded }
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loaded ->
                weatherCities = loaded.settings.valueListOrNull("weather_cities").orEmpty().map { it.trim() }.filter { it.isNotEmpty() }
                val entity = loaded.entity
                val meteoLoader = MeteoLoader(entity.id, entity.latitude ?: 0.0, entity.longitude ?: 0.0, weatherCities).let { loader?.takeIf { old -> old.entityId == it.entityId && old.weatherCities == it.weatherCities && old.unitSystem == it.unitSystem } ?: it.also { loaderCity = null } }
                loader = meteoLoader
                fragment = WeatherFragment()
                supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
                if (weatherCities.isEmpty())
                    disposables += fragment.loadForLocation(meteoLoader).subscribe(Functions.EMPTY_ACTION, logError(TAG, "Weather"))
                else
                    loadForWeatherCities(weatherCities.first())
            }, logError(TAG, "Entity configuration"))
    }

    /** Points the loader at [city] (its current weather by name) unless it points there already, then shows that city's weather and forecast. */
    fun loadForWeatherCities(city: String) {
        val meteoLoader = loader ?: return
        disposables += (if (city == loaderCity) Completable.complete() else meteoLoader.currentWeatherCities(city).doOnSuccess { loaderCity = city }.ignoreElement())
            .andThen(fragment.loadForWeatherCities(city, meteoLoader))
            .subscribe(Functions.EMPTY_ACTION, logError(TAG, "Weather for $city"))
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
