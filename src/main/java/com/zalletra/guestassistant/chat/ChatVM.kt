package com.zalletra.guestassistant.chat

import org.threeten.bp.OffsetDateTime

/**
 * A row of a chat list. Open rather than sealed, so other packages add their own rows (e.g.
 * requests.RequestMessage) and render them through NewChatAdapter.models.
 */
abstract class ChatVM(val id: Long) {

    class Section(id: Long, val title: CharSequence) : ChatVM(id)

    class RemoteMessage(id: Long, val text: CharSequence, val date: OffsetDateTime?) : ChatVM(id)

    /** isPending: not yet on the server. */
    class UserMessage(id: Long, val text: String, val date: OffsetDateTime?, val isPending: Boolean) : ChatVM(id)
}
