/*
 * Builds one Gson with adapters for three threetenbp types. Each adapter writes the value as a
 * string and parses it back. nullSafe maps JSON null to null in both directions.
 */
package com.renleren.common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Gson that reads and writes threetenbp date-times with the formatter. A date-time without an
 * offset read into an OffsetDateTime is taken in the device's time zone; dates are ISO dates.
 */
class JSON(formatter: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME) {

    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(OffsetDateTime::class.java, adapter<OffsetDateTime>(formatter::format) {
            // parseBest tries OffsetDateTime first, then LocalDateTime; the second case can occur
            // only when the given formatter allows the offset to be absent.
            val parsed = formatter.parseBest(it, OffsetDateTime.FROM, LocalDateTime.FROM)
            if (parsed is LocalDateTime) parsed.atZone(ZoneId.systemDefault()).toOffsetDateTime() else parsed as OffsetDateTime
        })
        .registerTypeAdapter(LocalDateTime::class.java, adapter<LocalDateTime>(formatter::format) { LocalDateTime.parse(it, formatter) })
        .registerTypeAdapter(LocalDate::class.java, adapter<LocalDate>(DateTimeFormatter.ISO_LOCAL_DATE::format) { LocalDate.parse(it.substringBefore('T')) })
        .create()

    /**
     * Wraps a write and read pair of lambdas; nullSafe handles nulls itself, so the lambdas never
     * receive null.
     */
    private fun <T> adapter(write: (T) -> String, read: (String) -> T): TypeAdapter<T> = object : TypeAdapter<T>() {
        override fun write(out: JsonWriter, value: T) {
            out.value(write(value))
        }

        override fun read(reader: JsonReader): T = read(reader.nextString())
    }.nullSafe()
}
