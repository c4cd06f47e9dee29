/*
 * Stores a notification record: optional message, title, action and time, plus a read flag. A zero
 * id lets the store assign the key on put.
 */
package com.zalletra.guestassistant.notifications

import com.zalletra.guestassistant.requests.OffsetDateTimeConverter
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import org.threeten.bp.OffsetDateTime

@Entity
data class VisibleNotification(
    @Id
    var id: Long = 0,

    var message: String? = null,
    var title: String? = null,
    var action: String? = null,
    @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
    var time: OffsetDateTime? = null,
    var isRead: Boolean = false
)
