package com.zalletra.guestassistant

import android.location.Location
import io.objectbox.converter.PropertyConverter
import io.swagger.client.model.CountryDTO
import java.util.Locale

/** A latitude/longitude pair. */
data class Coord(val lat: Double, val lon: Double) {
    constructor(location: Location) : this(location.latitude, location.longitude)
}

/** Stores a [Coord] as "lat,lon". */
class CoordConverter : PropertyConverter<Coord, String> {
    override fun convertToEntityProperty(databaseValue: String?): Coord? =
            databaseValue?.split(',')?.let { Coord(it[0].toDouble(), it[1].toDouble()) }

    override fun convertToDatabaseValue(entityProperty: Coord?): String? = entityProperty?.let { "${it.lat},${it.lon}" }
}

/** The server's id of a country: its place in the ISO 3166 list of codes, from 1. */
class CountryIsoCodeToServerId {
    private val codes = Locale.getISOCountries().toList()

    fun countryDTO(isoCode: String): CountryDTO? =
            codes.indexOf(isoCode.uppercase()).takeIf { it >= 0 }?.let { CountryDTO().id(it + 1L) }
}
