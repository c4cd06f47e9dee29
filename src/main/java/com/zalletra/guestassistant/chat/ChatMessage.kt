/*
 * A stored concierge chat message. ChatRepository finds its row by the indexed serverId and keeps
 * isRead and didNotifyAsRead across refreshes. createdOn is stored as text through
 * OffsetDateTimeConverter.
 */
package com.zalletra.guestassistant.chat

import com.zalletra.guestassistant.requests.OffsetDateTimeConverter
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import org.threeten.bp.OffsetDateTime

@Entity
data class ChatMessage(
    @Id
    var id: Long = 0,

    @Index
    var serverId: Long? = null,
    var message: String? = null,
    var isFromUser: Boolean = false,
    @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
    var createdOn: OffsetDateTime? = null,
    var isRead: Boolean = false,
    var didNotifyAsRead: Boolean = false,
    var isLocalOnly: Boolean = false
)
