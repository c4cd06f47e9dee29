/*
 * Holds ObjectBox converters that store Request's enum, list, content and booking status as text,
 * and an OffsetDateTime as a Date. Each maps null to null, except that a null list reads back as
 * an empty list.
 */
package com.zalletra.guestassistant.requests

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.objectbox.converter.PropertyConverter
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import java.util.Date

class RequestStateConverter : PropertyConverter<RequestState, String> {
    /**
     * Stores the constant's name, so renaming a RequestState constant makes valueOf throw for rows
     * written earlier.
     */
    override fun convertToEntityProperty(databaseValue: String?) = databaseValue?.let { RequestState.valueOf(it) }
    override fun convertToDatabaseValue(entityProperty: RequestState?) = entityProperty?.name
}

/** A list of strings as a JSON array. */
class StringListConverter : PropertyConverter<List<String>, String> {
    override fun convertToEntityProperty(databaseValue: String?): List<String> =
            databaseValue?.let { Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type) } ?: emptyList()

    override fun convertToDatabaseValue(entityProperty: List<String>?): String? = entityProperty?.let { Gson().toJson(it) }
}

/** The content's name as plain text. */
class RequestContentConverter : PropertyConverter<RequestContent, String> {
    override fun convertToEntityProperty(databaseValue: String?) = databaseValue?.let { RequestContent(it) }
    /**
     * Only the name is kept: RequestContent(null) writes null and reads back as a null content,
     * not as an object.
     */
    override fun convertToDatabaseValue(entityProperty: RequestContent?) = entityProperty?.name
}

/** "true 2024-05-01T10:00" : confirmed, then the time of the last check. */
class UniworldStatusConverter : PropertyConverter<UniworldStatus, String> {
    override fun convertToEntityProperty(databaseValue: String?) =
            databaseValue?.split(' ')?.let { UniworldStatus(it[0].toBoolean(), LocalDateTime.parse(it[1])) }

    override fun convertToDatabaseValue(entityProperty: UniworldStatus?) =
            entityProperty?.let { "${it.confirmed} ${it.lastCheck}" }
}

/** Stores an [OffsetDateTime] as a date (its instant); it reads back in UTC. */
class OffsetDateTimeDateConverter : PropertyConverter<OffsetDateTime, Date> {
    override fun convertToEntityProperty(databaseValue: Date?): OffsetDateTime? =
            databaseValue?.let { DateTimeUtils.toInstant(it).atOffset(ZoneOffset.UTC) }

    override fun convertToDatabaseValue(entityProperty: OffsetDateTime?): Date? =
            entityProperty?.let { DateTimeUtils.toDate(it.toInstant()) }
}
