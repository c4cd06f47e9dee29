package com.zalletra.guestassistant.requests

import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import org.threeten.bp.OffsetDateTime
import java.util.Date

/** A note on a request: from the guest ([wasSentByUser]) or from the hotel. No [serverId] yet: not sent. */
@Entity
data class Note(
        @Id var id: Long = 0,
        /** The id of the [Request] it belongs to. */
        var requestId: Long = 0,
        @Index var serverId: Long? = null,
        var text: String? = null,
        var wasSentByUser: Boolean? = null,
        var wasRead: Boolean = false,
        @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
        var readOn: OffsetDateTime? = null,
        @Convert(converter = OffsetDateTimeDateConverter::class, dbType = Date::class)
        var createdOn: OffsetDateTime? = null
)
