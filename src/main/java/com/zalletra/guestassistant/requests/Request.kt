package com.zalletra.guestassistant.requests

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.annotation.Index
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import java.util.Date

enum class RequestState { NEW, WORKING, DONE, CANCELLED }

/** What the request was made for (a place, a service), as the server names it. */
data class RequestContent(val name: String?)

/** The Uniworld tour booking behind a request: confirmed or still pending at the last check. */
data class UniworldStatus(val confirmed: Boolean, val lastCheck: LocalDateTime)

/** A guest request, kept as the server last sent it; [data] holds the fields the guest filled in. */
@Entity
data class Request(
        @Id var id: Long = 0,
        @Index var serverId: Long? = null,
        var oldData: String? = null,
        var newData: String? = null,
        @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
        var updatedOn: OffsetDateTime? = null,
        @Convert(converter = RequestStateConverter::class, dbType = String::class)
        var state: RequestState? = null,
        @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
        var createdOn: OffsetDateTime? = null,
        var lastCheckForNotes: Date? = null,
        var unreadNotes: Int? = null,
        var typeId: Long? = null,
        var typeName: String? = null,
        var typeIcon: String? = null,
        var typeImage: String? = null,
        var typeBackgroundImage: String? = null,
        @Convert(converter = OffsetDateTimeConverter::class, dbType = String::class)
        var lastNoteCreatedOn: OffsetDateTime? = null,
        var mostRecentCachedNote: String? = null,
        var needsNotesUpdate: Boolean = false,
        @Convert(converter = StringListConverter::class, dbType = String::class)
        var userFields: List<String> = emptyList(),
        @Convert(converter = RequestContentConverter::class, dbType = String::class)
        var content: RequestContent? = null,
        @Convert(converter = UniworldStatusConverter::class, dbType = String::class)
        var uniworld: UniworldStatus? = null
) {
    val isOpen: Boolean get() = state == RequestState.NEW || state == RequestState.WORKING

    /** The guest's answers (JSON object text), from the current data or else the old format. */
    val data: Map<String, String>?
        get() = (newData ?: oldData)?.let { Gson().fromJson<Map<String, String>>(it, object : TypeToken<Map<String, String>>() {}.type) }
}
