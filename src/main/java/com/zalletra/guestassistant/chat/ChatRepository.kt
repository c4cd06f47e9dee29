package com.zalletra.guestassistant.chat

import com.zalletra.guestassistant.GuestAssistantApi
import com.zalletra.guestassistant.requests.date
import com.zalletra.guestassistant.requests.string
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.objectbox.BoxStore
import io.reactivex.Completable

/** The concierge chat: its messages kept in the box store, refreshed from the guest-assistant server. */
class ChatRepository(private val boxStore: BoxStore, private val api: GuestAssistantApi,
                     private val userRepo: UserRepositoryInterface) {
    private val messages = boxStore.boxFor(ChatMessage::class.java)

    /** True while an open chat screen keeps the messages fresh itself: no notification is needed then. */
    @Volatile
    var highPriorityRefresh = false

    fun refresh(): Completable = userRepo.userObservable.firstOrError()
            .flatMap { api.chat(it.serverId) }
            .doOnSuccess { list ->
                boxStore.runInTx {
                    list.map { it.asJsonObject }.forEach { json ->
                        val serverId = json["id"].asLong
                        val local = messages.query().equal(ChatMessage_.serverId, serverId).build().findFirst()
                        messages.put(ChatMessage(id = local?.id ?: 0, serverId = serverId, message = json.string("message"),
                                isFromUser = json["fromUser"].asBoolean, createdOn = json.date("createdOn"),
                                isRead = local?.isRead ?: false, didNotifyAsRead = local?.didNotifyAsRead ?: false))
                    }
                }
            }.ignoreElement()

    fun clear(): Completable = Completable.fromAction { messages.removeAll() }
}
