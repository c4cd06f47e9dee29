/*
 * Converts an OffsetDateTime to and from text for ObjectBox, and maps null to null in both
 * directions.
 */
package com.zalletra.guestassistant.requests

import io.objectbox.converter.PropertyConverter
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter

/** Stores an [OffsetDateTime] as ISO-8601 text with its offset. */
class OffsetDateTimeConverter : PropertyConverter<OffsetDateTime, String> {
    /**
     * Text that lacks an offset or uses another format makes parse throw DateTimeParseException.
     */
    override fun convertToEntityProperty(databaseValue: String?): OffsetDateTime? =
            databaseValue?.let { OffsetDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME) }

    override fun convertToDatabaseValue(entityProperty: OffsetDateTime?): String? =
            entityProperty?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
