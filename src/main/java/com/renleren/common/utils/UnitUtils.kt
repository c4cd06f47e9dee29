package com.renleren.common.utils

import com.renleren.common.CFApp
import java.util.Locale

object UnitUtils {
    private const val KEY = "unit_system"

    /** toString gives the OpenWeatherMap "units" value. */
    enum class System {
        METRIC, IMPERIAL;

        override fun toString() = name.lowercase(Locale.US)

        /** The temperature unit's symbol, "C" or "F". */
        fun temperature(): String? = if (this == METRIC) "C" else "F"

        fun temperatureCompleteName(): String = if (this == METRIC) "Celsius" else "Fahrenheit"
    }

    /** The stored system; until one is chosen, imperial in the US, Liberia and Myanmar, else metric. */
    @JvmStatic
    fun getSystem(): System = CFApp.appPreferences.getString(KEY, null)?.let { System.valueOf(it) }
        ?: if (Locale.getDefault().country in setOf("US", "LR", "MM")) System.IMPERIAL else System.METRIC

    @JvmStatic
    fun setSystem(system: System) = CFApp.appPreferences.edit().putString(KEY, system.name).apply()
}
