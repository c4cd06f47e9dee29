package com.zalletra.weather.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/** The large "today" tile, with the place name and a live clock (both hidden until the weather shows). */
class TodayWeatherCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WeatherCell(context, attrs) {
    val currentLocalWeather: TextView? = TextView(context).apply { visibility = View.GONE }
    val currentTimeWeather: TextView? = TextView(context).apply { visibility = View.GONE }

    init {
        addView(currentLocalWeather, 0)
        addView(currentTimeWeather, 1)
    }
}
