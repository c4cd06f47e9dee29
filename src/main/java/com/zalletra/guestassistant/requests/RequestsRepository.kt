/*
 * Keeps requests and notes in two ObjectBox boxes and syncs them with GuestAssistantApi. Server
 * JSON goes through store, which upserts a request by serverId, merges its notes through
 * storeNote, then recomputes the unread count, last note time and latest note text. Reads are
 * ObjectBox query observables that emit again when the boxes change; writes touching both boxes
 * run in one runInTx.
 */
package com.zalletra.guestassistant.requests

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.extensions.onErrorLogAndComplete
import com.zalletra.guestassistant.GuestAssistantApi
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.objectbox.BoxStore
import io.objectbox.rx.observable
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime

/** The guest's requests and their notes: kept in the box store, synced with the guest-assistant server. */
class RequestsRepository(private val boxStore: BoxStore, private val api: GuestAssistantApi,
                         private val userRepo: UserRepositoryInterface) {
    private val requests = boxStore.boxFor(Request::class.java)
    private val notes = boxStore.boxFor(Note::class.java)

    /** The request and its notes, oldest first, as stored; the server's copy is fetched on subscribe. */
    fun observeRequestAndNotes(requestId: Long): Observable<Pair<Request, List<Note>>> = Observables.combineLatest(
            requests.query().equal(Request_.id, requestId).build().observable().mapNotNull { it.firstOrNull() },
            notes.query().equal(Note_.requestId, requestId).order(Note_.createdOn).build().observable()
    ) { request, notes -> request to notes }
            .mergeWith(Completable.defer { requests.get(requestId)?.serverId?.let { refreshRequestByServerId(it) } ?: Completable.complete() }
                    .onErrorLogAndComplete(TAG, "observeRequestAndNotes: refresh"))

    /** Every stored request. */
    fun observeRequests(): Observable<List<Request>> = requests.query().build().observable()

    fun observeRequestByServerId(serverId: Long): Observable<Request> =
            requests.query().equal(Request_.serverId, serverId).build().observable().mapNotNull { it.firstOrNull() }

    /**
     * Takes the current user once (firstOrError fails if userObservable completes empty), fetches
     * that user's requests by the user's serverId and stores each one.
     */
    fun fetchLatest(): Completable = userRepo.userObservable.firstOrError()
            .flatMap { api.requests(it.serverId) }
            .doOnSuccess { list -> list.forEach { store(it.asJsonObject) } }.ignoreElement()

    fun refreshRequestByServerId(serverId: Long): Completable = api.request(serverId).doOnSuccess { store(it) }.ignoreElement()

    /**
     * With no unread notes nothing is written. Otherwise the notes get one shared readOn time and
     * the request's unreadNotes becomes 0 in one transaction; the request is re-read by id so the
     * put starts from the stored copy, not the passed r.
     */
    fun markRequestNotesAsRead(r: Request): Completable = Completable.fromAction {
        val unread = notes.query().equal(Note_.requestId, r.id).equal(Note_.wasRead, false).build().find()
        if (unread.isEmpty()) return@fromAction
        val now = OffsetDateTime.now()
        boxStore.runInTx {
            notes.put(unread.map { it.copy(wasRead = true, readOn = now) })
            requests.get(r.id)?.let { requests.put(it.copy(unreadNotes = 0)) }
        }
    }

    /** Stores the note at once, unsent (no server id), then sends it and stores the server's copy. */
    fun addNote(request: Request, text: String): Completable = Completable.defer {
        // The note is stored before the call, without a serverId, so it shows at once; storeNote
        // later matches it by text and replaces it. If the call fails the local note stays unsent,
        // and a request without a serverId fails the Completable at the !!.
        val note = Note(requestId = request.id, text = text, wasSentByUser = true, wasRead = true, createdOn = OffsetDateTime.now())
        notes.put(note)
        api.addNote(request.serverId!!, JsonObject().apply { addProperty("text", text) })
                .doOnSuccess { storeNote(it, request.id) }.ignoreElement()
    }

    fun cancelRequest(r: Request): Completable = Completable.defer { api.cancel(r.serverId!!).doOnSuccess { store(it) }.ignoreElement() }

    /** Removes every request and note. */
    fun clear(): Completable = Completable.fromAction { boxStore.runInTx { notes.removeAll(); requests.removeAll() } }

    /**
     * The local id is reused so put replaces the stored request, and lastCheckForNotes carries
     * over. The request is put twice: the first put gives a new request its id for its notes, the
     * second adds values computed from the stored notes.
     */
    private fun store(json: JsonObject) = boxStore.runInTx {
        val serverId = json["id"].asLong
        val local = requests.query().equal(Request_.serverId, serverId).build().findFirst()
        val request = Request(id = local?.id ?: 0, serverId = serverId,
                newData = json["data"]?.toString(),
                updatedOn = json.date("updatedOn"), state = RequestState.valueOf(json["state"].asString),
                createdOn = json.date("createdOn"), lastCheckForNotes = local?.lastCheckForNotes,
                typeId = json["typeId"]?.asLong, typeName = json.string("typeName"),
                userFields = json["userFields"]?.asJsonArray?.map { it.asString } ?: emptyList(),
                content = json["content"]?.asJsonObject?.string("name")?.let { RequestContent(it) },
                // The newer Uniworld check wins: the device's (from UniworldChecker) or the server's.
                uniworld = listOfNotNull(local?.uniworld, json["uniworld"]?.asJsonObject?.let { UniworldStatus(it["confirmed"].asBoolean, LocalDateTime.parse(it["lastCheck"].asString)) }).maxByOrNull { it.lastCheck })
        requests.put(request)
        json["notes"]?.asJsonArray?.forEach { storeNote(it.asJsonObject, request.id) }
        val stored = notes.query().equal(Note_.requestId, request.id).build().find()
        // Example: three stored notes with one unread give 1. For the latest text, a note without
        // createdOn counts as MIN, so any dated note wins.
        request.unreadNotes = stored.count { !it.wasRead }
        request.lastNoteCreatedOn = stored.mapNotNull { it.createdOn }.maxOrNull()
        request.mostRecentCachedNote = stored.maxByOrNull { it.createdOn ?: OffsetDateTime.MIN }?.text
        requests.put(request)
    }

    /** A note from the server replaces the local one with its server id, or else the unsent one with its text. */
    private fun storeNote(json: JsonObject, requestId: Long) {
        // Matching by server id first, then by the first unsent note with the same text, replaces
        // a note from addNote instead of duplicating it. A new note counts as read only if the
        // user sent it; a matched note keeps its local read state.
        val serverId = json["id"].asLong
        val text = json.string("text")
        val local = notes.query().equal(Note_.requestId, requestId).build().find()
                .let { list -> list.firstOrNull { it.serverId == serverId } ?: list.firstOrNull { it.serverId == null && it.text == text } }
        val sentByUser = json["sentByUser"].asBoolean
        notes.put(Note(id = local?.id ?: 0, requestId = requestId, serverId = serverId, text = text, wasSentByUser = sentByUser,
                wasRead = local?.wasRead ?: sentByUser, readOn = local?.readOn, createdOn = json.date("createdOn")))
    }

    companion object {
        private val TAG = RequestsRepository::class.java.simpleName
    }
}

/**
 * A missing key and a JSON null both give null here; asString on JsonNull would throw.
 */
internal fun JsonObject.string(key: String): String? = get(key)?.takeUnless(JsonElement::isJsonNull)?.asString

/**
 * A string that is not a valid offset date-time makes parse throw a DateTimeParseException.
 */
internal fun JsonObject.date(key: String): OffsetDateTime? = string(key)?.let { OffsetDateTime.parse(it) }
