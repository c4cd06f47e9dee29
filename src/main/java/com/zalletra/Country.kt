package com.zalletra

import java.util.Locale

/** A country by its ISO 3166 code; [NONE] when none is chosen. */
data class Country(val code: String) {
    val name: String get() = Locale("", code).displayCountry

    override fun toString() = name

    companion object {
        @JvmField val NONE = Country("")
        val all: List<Country> by lazy { Locale.getISOCountries().map { Country(it) }.sortedBy { it.name } }
    }
}
