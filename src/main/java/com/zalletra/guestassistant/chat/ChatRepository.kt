package com.zalletra.guestassistant.chat

import com.google.gson.JsonObject
import com.zalletra.guestassistant.GuestAssistantApi
import com.zalletra.guestassistant.requests.date
import com.zalletra.guestassistant.requests.string
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.objectbox.BoxStore
import io.objectbox.rx.observable
import io.reactivex.Completable
import io.reactivex.Observable

/** The concierge chat: its messages kept in the box store, refreshed from the guest-assistant server. */
class ChatRepository(private val boxStore: BoxStore, private val api: GuestAssistantApi,
                     private val userRepo: UserRepositoryInterface) {
    private val messages = boxStore.boxFor(ChatMessage::class.java)

    /** True while an open chat screen keeps the messages fresh itself: no notification is needed then. */
    @Volatile
    var highPriorityRefresh = false

    fun refresh(): Completable = userRepo.userObservable.firstOrError()
            .flatMap { api.chat(it.serverId) }
            .doOnSuccess { list -> boxStore.runInTx { list.forEach { store(it.asJsonObject) } } }.ignoreElement()

    /** The messages, oldest first, as stored. */
    fun observeMessages(): Observable<List<ChatMessage>> = messages.query().order(ChatMessage_.createdOn).build().observable()

    /** Sends the guest's message and keeps the server's copy. */
    fun send(text: String): Completable = userRepo.userObservable.firstOrError()
            .flatMap { api.sendChat(it.serverId, JsonObject().apply { addProperty("message", text) }) }
            .doOnSuccess { store(it) }.ignoreElement()

    private fun store(json: JsonObject) {
        val serverId = json["id"].asLong
        val local = messages.query().equal(ChatMessage_.serverId, serverId).build().findFirst()
        messages.put(ChatMessage(id = local?.id ?: 0, serverId = serverId, message = json.string("message"),
                isFromUser = json["fromUser"].asBoolean, createdOn = json.date("createdOn"),
                isRead = local?.isRead ?: false, didNotifyAsRead = local?.didNotifyAsRead ?: false))
    }

    fun clear(): Completable = Completable.fromAction { messages.removeAll() }
}
