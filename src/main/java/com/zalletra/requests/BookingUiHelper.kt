package com.zalletra.requests

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import com.zalletra.places.BookIcon
import com.zalletra.services.EntityRequest
import pt.beware.RouteCore.Requestable

/** The "book" control of content the guest can ask for: shown only when the content has a request page or type. */
class BookingUiHelper(private val context: Context) {

    /** Labels [button] and opens the content's request on a tap; hides it when the content can't be booked. */
    fun initBookingButton(button: Button, content: Requestable, label: String) {
        if (!isBookable(content)) {
            button.visibility = View.GONE
            return
        }
        button.text = label
        button.setOnClickListener { context.startActivity(requestIntent(context, content)) }
    }

    companion object {
        fun isBookable(content: Requestable) = !content.requestURL.isNullOrBlank() || content.requestTypeId != null

        /** Shows the bookable badge of a list cell for content that can be booked. */
        fun initBookingButton(view: BookIcon, content: Requestable) {
            view.visibility = if (isBookable(content)) View.VISIBLE else View.GONE
        }

        /** The request screen of [content]: its page, the app that opens its link, or the form of its request type. */
        fun requestIntent(context: Context, content: Requestable): Intent =
                RequestFormActivity.getIntent(context, content as? EntityRequest
                        ?: EntityRequest(requestURL = content.requestURL, requestTypeId = content.requestTypeId), true)
    }
}
