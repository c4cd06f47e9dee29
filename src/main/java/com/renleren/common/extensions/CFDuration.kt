/*
 * Maps a Calendar field and its amount to the matching TimeUnit and threetenbp ChronoUnit, so one
 * duration can feed both APIs.
 */
package com.renleren.common.extensions

import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.temporal.TemporalUnit

/** An amount of a [Calendar] field (SECOND, MINUTE, HOUR, DATE...). */
data class CFDuration(val value: Long, val unit: Int) {

    /**
     * Fields without a fixed length, such as MONTH or YEAR, throw here.
     */
    val asTimeUnit: TimeUnit
        get() = when (unit) {
            Calendar.MILLISECOND -> TimeUnit.MILLISECONDS
            Calendar.SECOND -> TimeUnit.SECONDS
            Calendar.MINUTE -> TimeUnit.MINUTES
            Calendar.HOUR, Calendar.HOUR_OF_DAY -> TimeUnit.HOURS
            Calendar.DATE, Calendar.DAY_OF_WEEK, Calendar.DAY_OF_YEAR -> TimeUnit.DAYS
            else -> throw IllegalArgumentException("Calendar field $unit has no TimeUnit")
        }

    /**
     * Goes through asTimeUnit, so it throws for the same fields; the else branch can only be DAYS.
     */
    val temporalUnit: TemporalUnit
        get() = when (asTimeUnit) {
            TimeUnit.MILLISECONDS -> ChronoUnit.MILLIS
            TimeUnit.SECONDS -> ChronoUnit.SECONDS
            TimeUnit.MINUTES -> ChronoUnit.MINUTES
            TimeUnit.HOURS -> ChronoUnit.HOURS
            else -> ChronoUnit.DAYS
        }
}
