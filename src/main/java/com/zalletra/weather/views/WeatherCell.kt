package com.zalletra.weather.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/** One weather tile: subtitle (day), icon, temperature (current or min/max), wind and humidity, unit name. */
open class WeatherCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    internal val subtitleView = TextView(context)
    internal val iconView = ImageView(context)
    internal val temperatureView = TextView(context)
    internal val detailsView = TextView(context)
    internal val unitView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        listOf(subtitleView, iconView, temperatureView, detailsView, unitView).forEach { addView(it) }
        temperatureView.textSize = 22f
    }

    var currentTempUnitMeasure: String? = null
        set(value) {
            field = value
            unitView.text = value.orEmpty()
        }

    /** Values come formatted, without units: temperature in degrees, wind in km/h (metric) and humidity in %. */
    fun currentWithoutUnitMeasurement(temperature: String, wind: String, humidity: String) {
        temperatureView.text = "$temperature\u00ba"
        detailsView.text = "$wind | $humidity%"
    }

    fun minMaxWithoutUnitMeasurement(min: String, max: String) {
        temperatureView.text = "$min\u00ba / $max\u00ba"
    }

    /** 0 clears the icon. */
    fun icon(@DrawableRes res: Int) {
        if (res == 0) iconView.setImageDrawable(null) else iconView.setImageResource(res)
    }

    fun subtitle(text: String) {
        subtitleView.text = text
    }
}
