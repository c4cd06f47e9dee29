package com.zalletra.guestassistant.commonui

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding3.view.clicks
import com.zalletra.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/** A chat screen: the rows (newest at the bottom) above a text input with a send button. */
abstract class GenericChatFragment : Fragment() {

    open val inputMaxLength = 1000

    lateinit var recyclerView: RecyclerView
        private set
    private lateinit var inputBar: View
    private lateinit var input: EditText
    private lateinit var sendButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.generic_chat_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.chat_list)
        recyclerView.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        inputBar = view.findViewById(R.id.chat_input_bar)
        input = view.findViewById(R.id.chat_input)
        input.filters = arrayOf(InputFilter.LengthFilter(inputMaxLength))
        sendButton = view.findViewById(R.id.chat_send)
    }

    fun setInputVisible(visible: Boolean) {
        inputBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Enables the send button as enabled says (disabled until its first value) and emits the trimmed
     * text of each send click, clearing the input; blank text is not sent. Subscribe on the main thread.
     */
    fun onSendText(enabled: Observable<Boolean>): Observable<String> = Observable.merge(
            enabled.startWith(false).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { sendButton.isEnabled = it }.ignoreElements().toObservable(),
            sendButton.clicks().map { input.text.toString().trim() }.filter { it.isNotBlank() }
                    .doOnNext { input.setText("") })

    fun setTextHint(hint: CharSequence) {
        input.hint = hint
    }

    fun setSendButtonText(text: CharSequence) {
        sendButton.text = text
    }
}
