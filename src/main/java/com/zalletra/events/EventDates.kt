package com.zalletra.events

import com.zalletra.util.TimeUtils
import org.threeten.bp.Instant
import pt.beware.RouteCore.Event

/** The event's start as epoch milliseconds; null when it has none or it is not an ISO-8601 instant. */
fun Event.startMillis(): Long? = start?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }

/** "Jun 12, 2030 21:00 – 23:30"-like text of when the event runs, in the device's zone; null without a start. */
fun Event.whenText(): String? {
    val from = startMillis() ?: return null
    val to = end?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
    return TimeUtils.getFormattedDateTime(from, true) + (to?.let { " – " + TimeUtils.getFormattedDateTime(it, true) } ?: "")
}
