/*
 * Shows one guest request as a chat: a details section built from the request, an optional tour
 * status row, then a comments section built from its notes, and lets the guest add notes or cancel
 * the request. All of it comes from one repository stream of request plus notes, shared with
 * replay so the rows, the input visibility, the send button and the cancel flow reuse one upstream
 * subscription and its latest value. Subscriptions are started in onViewCreated and collected in
 * one CompositeDisposable that onDestroyView clears, after the adapter is detached. The request id
 * must be in the arguments, which newInstance puts there.
 */
package com.zalletra.guestassistant.requests

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.text.parseAsHtml
import com.renleren.common.extensions.confirmDialog
import com.renleren.common.extensions.onErrorLogAndComplete
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeRetryOnError
import com.zalletra.app.AppObservables
import com.zalletra.app.NetworkObservable
import com.zalletra.app.T
import com.zalletra.common.buildOkAlert
import com.zalletra.common.toSimpleAlertStr
import com.zalletra.guestassistant.GuestAssistantAnalytics
import com.zalletra.guestassistant.chat.ChatVM
import com.zalletra.guestassistant.chat.NewChatAdapter
import com.zalletra.guestassistant.chat.smoothScrollToBottom
import com.zalletra.guestassistant.commonui.GenericChatFragment
import com.jakewharton.rx.replayingShare
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.threeten.bp.ZoneId
import java.util.concurrent.TimeUnit

class RequestChatFragment : GenericChatFragment() {

    private val disposables = CompositeDisposable()

    private val requestsRepository by inject<RequestsRepository>()

    private val requestId: Long by lazy {
        // Read lazily on first use, so a missing or negative id throws only when the first stream
        // is built.
        arguments?.getRequestId() ?: throw IllegalArgumentException("Missing Request ID!")
    }

    private val requestAndNotesObservable: Observable<Pair<Request, List<Note>>> by lazy {
        // Late subscribers, such as firstOrError in cancelRequest, get the last pair replayed at
        // once instead of waiting for a new emission.
        requestsRepository.observeRequestAndNotes(requestId).replayingShare()
    }

    val requestObservable: Observable<Request> by lazy {
        // Emissions where only the notes changed and the Request is equal to the previous one are
        // dropped.
        requestAndNotesObservable.map { it.first }.distinctUntilChanged()
    }

    // region Lifecycle

    override val inputMaxLength = 256

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupSendTextUI()

        initAdapter()
        initSender()

        val activity = activity!!
        GuestAssistantAnalytics.analytics.event("GUEST_ASSISTANT", "REQUEST_DETAILS", null)
        GuestAssistantAnalytics.analytics.screen(activity, "GUEST_ASSISTANT_REQUEST_DETAILS")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        recyclerView.adapter = null
        // clear rather than dispose leaves the container usable, so a recreated view can add new
        // subscriptions to it.
        disposables.clear()
    }

    // endregion


    //region Init Adapter

    private fun initAdapter() {
        // Request rows always come first, with fixed negative ids -3, -2 and -4, and the note rows
        // follow.
        val chatRowsObservable = requestAndNotesObservable.map { (request: Request, notes: List<Note>) ->
            asRows(request) + asRows(notes)
        }.replayingShare()

        // Pairing the rows with server reachability lets the adapter redraw when either one
        // changes.
        val listAndStateObservable = Observables.combineLatest(chatRowsObservable,
                AppObservables.system.serverReachable
        ) { rows, serverReachable -> rows to serverReachable }.replayingShare()

        // Scroll to the bottom when the number of rows changes, then mark the notes as read
        disposables += chatRowsObservable
                .map { it.size }.distinctUntilChanged().debounce(100, TimeUnit.MILLISECONDS)
                .doOnNext { recyclerView.smoothScrollToBottom() }.debounce(1, TimeUnit.SECONDS)
                .withLatestFrom(requestObservable) { _, request -> request }
                .flatMapCompletable { r ->
                    when {
                        // The scroll has already happened by this point; only the marking is
                        // skipped. Example: sizes 5, 7, 7 within 100 ms give one scroll at size 7,
                        // and marking waits until no new size arrives for a full second after it.
                        !userVisibleHint -> Completable.complete() // Just don't mark as read!
                        else -> requestsRepository.markRequestNotesAsRead(r)
                                .onErrorLogAndComplete(TAG, "markRequestNotesAsRead")
                    }
                }
                .subscribeRetryOnError(TAG, "ScrollToBottomOnListSizeChange")

        recyclerView.adapter = NewChatAdapter(context!!, listAndStateObservable).apply {
            // Only RequestMessage rows get a model here, and tapping cancel on it runs
            // cancelRequest.
            models { vm ->
                if (vm is RequestMessage) requestMessageModel(vm,
                        textFromRequestData(vm.data, vm.userFields, vm.contentName)) { cancelRequest() }
                else null
            }
        }
    }

    /**
     * Example: data {Time=10:00, Room=12, Note=" "}, keysToIgnore [Room], contentName Spa gives a
     * bold "Spa", a line break, then a bold "Time:" followed by 10:00, because Room is ignored and
     * the blank Note is dropped.
     */
    private fun textFromRequestData(data: Map<String, String>?,
                                    keysToIgnore: List<String> = emptyList(),
                                    contentName: String?): CharSequence {
        val filteredData = when (data) {
            // Null data is shown as a loading label rather than as an empty body.
            null -> return T("Label_wdaa_loading")
            else -> data.filterKeys { !keysToIgnore.contains(it) }.filterValues { it.isNotBlank() }
        }

        val keyValues = filteredData.map { "<strong>${it.key}:</strong> ${it.value}" }
        return keyValues.joinToString(separator = "<br>",
                prefix = if (contentName != null) "<strong>$contentName</strong><br>" else ""
        ).parseAsHtml()
    }

    // endregion


    private fun initSender() {
        // The text input is visible only while the request is open.
        disposables += requestObservable.map { it.isOpen }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { setInputVisible(it) }
                .subscribeErrors(TAG, "Input Visible")

        // Sending is enabled only when the device is online and the request already has a server
        // id. Each sent text is paired with the current request, and a failed addNote is completed
        // silently so the send stream keeps running.
        disposables += Observables.combineLatest(
                NetworkObservable.internetConnectionObservable,
                requestObservable.map { it.serverId != null }) { online, synced -> online && synced }
                .let { enableSendBtnObs: Observable<Boolean> ->
                    onSendText(enableSendBtnObs).doOnNext { GuestAssistantAnalytics.sendRequestMessage() }
                            .withLatestFrom(requestObservable)
                            .flatMapCompletable { (text, request) ->
                                requestsRepository.addNote(request, text).onErrorComplete()
                            }
                            .subscribeErrors(TAG, "Send")
                }
    }


    private fun setupSendTextUI() {
        setTextHint(T("add_comment"))
        setSendButtonText(T("Label_wdaa_concierge_screen_sendbutton"))
    }

    /**
     * Does nothing until subscribed. The dialog, shown on the main thread, is zipped with the
     * current request; "no" ends empty through filter, "yes" cancels off the main thread and then
     * finishes the activity. Errors show an alert, with the raw exception appended in debug or
     * demo builds, and still reach the subscriber.
     */
    internal fun cancelRequest(): Completable {
        val fragmentActivity = activity!!
        return Singles.zip(fragmentActivity.confirmDialog(
                message = T("confirm_cancel_request"),
                positiveButtonText = T("Label_wdaa_yes"), negativeButtonText = T("Label_wdaa_no"))
                .subscribeOn(AndroidSchedulers.mainThread()), requestObservable.firstOrError())
                .filter { (yes, _) -> yes }.map { (_, r) -> r }
                .observeOn(Schedulers.computation())
                .flatMapSingleElement { r ->
                    requestsRepository.cancelRequest(r).toSingleDefault(r)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { fragmentActivity.finish() }
                .doOnError { e ->
                    activity!!.buildOkAlert(
                            T("Label_wdaa_error_occurred_try_later"),
                            if (AppObservables.build.isDebug || AppObservables.isDemo) "${e.toSimpleAlertStr()}\n\n[$e]"
                            else e.toSimpleAlertStr()
                    ).show()
                }.ignoreElement()
    }


    // region Chat Rows


    private fun asRows(notes: List<Note>): List<ChatVM> {
        // With no notes the comments section header is left out too.
        if (notes.isEmpty()) return emptyList()

        return mutableListOf<ChatVM>(ChatVM.Section(-1, T("request_comments"))).apply {
            notes.forEach { note ->
                add(if (note.wasSentByUser == false) {
                    ChatVM.RemoteMessage(note.id, note.text.orEmpty(), note.createdOn)
                } else {
                    when {
                        // The last flag is true only for user notes that have no server id yet.
                        note.serverId == null -> ChatVM.UserMessage(note.id, note.text.toString(), note.createdOn, true)
                        else -> ChatVM.UserMessage(note.id, note.text.toString(), note.createdOn, false)
                    }
                })
            }
        }
    }

    private fun asRows(r: Request): List<ChatVM> = listOf(
            ChatVM.Section(-3L, T("your_request_details")),
            RequestMessage(-2L, r.data, r.createdOn!!, r.state == RequestState.NEW || r.state == RequestState.WORKING,
                    r.userFields, r.content?.name),
            r.uniworld?.let {
                val txt = if (it.confirmed) "uniworld_tour_confirmed" else "uniworld_tour_pending"

                // lastCheck is given the system zone's current offset for display.
                ChatVM.RemoteMessage(-4, T(txt), it.lastCheck.atZone(ZoneId.systemDefault()).toOffsetDateTime())
            }
    ).filterNotNull()

    // endregion


    companion object {
        val TAG: String = RequestChatFragment::class.java.simpleName

        private const val REQUEST_ID = "r_id"

        fun newInstance(rId: Long) =
                RequestChatFragment().apply {
                    arguments = bundleOf(REQUEST_ID to rId)
                }

        // The -1 default makes a missing key fail takeIf, so it returns null and requestId throws.
        private fun Bundle.getRequestId(): Long? = getLong(REQUEST_ID, -1).takeIf { it >= 0 }
    }
}
