package com.zalletra.guestassistant.requests

import android.view.View
import android.widget.Button
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.SimpleAdapter
import com.zalletra.R
import com.zalletra.app.T
import com.zalletra.guestassistant.chat.ChatVM
import com.zalletra.guestassistant.chat.bubbleModel
import io.reactivex.Completable
import org.threeten.bp.OffsetDateTime

/** The request itself as a chat row; data is null while it is still loading. */
class RequestMessage(id: Long,
                     val data: Map<String, String>?,
                     val createdOn: OffsetDateTime,
                     val cancellable: Boolean,
                     val userFields: List<String>,
                     val contentName: String?) : ChatVM(id)

/** The request as the user's bubble showing text, with a cancel button while it can be cancelled. */
fun requestMessageModel(vm: RequestMessage, text: CharSequence, onCancel: () -> Completable): SimpleAdapter.Row =
        bubbleModel(text, vm.createdOn, fromUser = true) { v ->
            v.findViewById<Button>(R.id.chat_cancel).apply {
                visibility = if (vm.cancellable) View.VISIBLE else View.GONE
                this.text = T("Label_wdaa_cancel")
                setOnClickListener { onCancel().subscribeErrors("RequestMessage", "Cancel request") }
            }
        }
