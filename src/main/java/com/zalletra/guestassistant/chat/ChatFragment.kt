/*
 * Fills the generic chat screen with the concierge conversation. Stored ChatMessage rows become
 * ChatVM bubbles, which are paired with server reachability for NewChatAdapter. Texts from the
 * send button go to ChatRepository.send. On view creation it asks the repository for one refresh.
 * While resumed it sets highPriorityRefresh, so the repository knows the chat is on screen. Every
 * subscription lives from onViewCreated to onDestroyView.
 */
package com.zalletra.guestassistant.chat

import android.os.Bundle
import android.view.View
import com.renleren.common.extensions.subscribeErrors
import com.zalletra.app.AppObservables
import com.zalletra.app.NetworkObservable
import com.zalletra.app.T
import com.zalletra.guestassistant.commonui.GenericChatFragment
import com.zalletra.guestassistant.user.UserRepositoryInterface
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import org.koin.android.ext.android.inject

/** The concierge chat's messages, newest at the bottom; a registered guest sends new ones while online. */
class ChatFragment : GenericChatFragment() {
    private val chatRepository by inject<ChatRepository>()
    private val userRepo by inject<UserRepositoryInterface>()
    private val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTextHint(T("add_comment"))
        setSendButtonText(T("Label_wdaa_concierge_screen_sendbutton"))
        // isLocalOnly becomes isPending, which gives the bubble its faded look, and a null text
        // shows as empty. Each new list scrolls the view to the bottom.
        val rows = chatRepository.observeMessages().map { messages ->
            messages.map {
                if (it.isFromUser) ChatVM.UserMessage(it.id, it.message.orEmpty(), it.createdOn, it.isLocalOnly)
                else ChatVM.RemoteMessage(it.id, it.message.orEmpty(), it.createdOn)
            }
        }.doOnNext { recyclerView.smoothScrollToBottom() }
        // combineLatest waits for both sources, so no rows appear until serverReachable has
        // emitted at least once.
        recyclerView.adapter = NewChatAdapter(context!!, Observables.combineLatest(rows, AppObservables.system.serverReachable) { list, reachable -> list to reachable })
        // Sending is enabled only when the device is online and the guest has a serverId above
        // zero. Each send completes even on error, so one failed message does not end the stream
        // of later sends.
        disposables += onSendText(Observables.combineLatest(NetworkObservable.internetConnectionObservable,
                userRepo.userObservable.map { it.serverId > 0 }) { online, registered -> online && registered })
                .flatMapCompletable { chatRepository.send(it).onErrorComplete() }
                .subscribeErrors(TAG, "Send")
        disposables += chatRepository.refresh().subscribeErrors(TAG, "Refresh")
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so the flag is true exactly while this screen is resumed.
        chatRepository.highPriorityRefresh = true
    }

    override fun onPause() {
        chatRepository.highPriorityRefresh = false
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the adapter makes RecyclerView call its onDetachedFromRecyclerView, which
        // disposes the adapter's row subscription.
        recyclerView.adapter = null
        // clear rather than dispose, so the same CompositeDisposable still accepts subscriptions
        // if the view is created again.
        disposables.clear()
    }

    companion object {
        private val TAG = ChatFragment::class.java.simpleName
    }
}
