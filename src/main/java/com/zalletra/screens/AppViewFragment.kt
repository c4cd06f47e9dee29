/*
 * Builds the page for the AppView passed as an argument: a WebView for web views, otherwise a
 * scrolling list in which request views take the entity's requests and other views take their own
 * contents.
 */
package com.zalletra.screens

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.zalletra.screens.model.AppView
import com.zalletra.screens.model.ViewType
import com.zalletra.services.EntityRepository
import com.zalletra.services.EntityRequest
import com.zalletra.requests.BookingUiHelper
import pt.beware.common.Localization

/**
 * One configured view: a web page, the hotel's special requests (each with its book button), or
 * the view's contents (contacts, facilities, nearby...) as items with title, text, image and link.
 */
class AppViewFragment : Fragment() {

    /**
     * Read lazily from the arguments, so the fragment has to be made through newInstance.
     */
    private val appView: AppView by lazy { arguments!!.getSerializable(VIEW) as AppView }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        if (appView.type == ViewType.WEB) return WebView(context).apply {
            // A plain WebViewClient keeps followed links inside this WebView instead of handing
            // them to a browser.
            webViewClient = WebViewClient()
            appView.url?.let { loadUrl(it) }
        }
        val items = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (appView.type == ViewType.REQUESTS) {
            // The view's own contents are ignored here; with no entity or no requests the list is
            // empty.
            for (request in EntityRepository.getEntity()?.entityRequests.orEmpty()) items.addView(requestItem(request))
        } else {
            for (content in appView.contents) items.addView(GenericListItem(context).apply {
                setTitle(content.title)
                setText(content.text, ::open)
                setUrl(content.url)
                setImage(content.imageUrl)
                // Items without a link are not clickable.
                content.url?.let { url -> setOnClickListener { open(url) } }
            })
        }
        return ScrollView(context).apply { addView(items) }
    }

    private fun requestItem(request: EntityRequest) = GenericListItem(requireContext()).apply {
        setTitle(request.name)
        // Request items show only their title, image and book button; text and link are cleared.
        setText(null)
        setUrl(null)
        setImage(request.imageUrl)
        setBookable(request, Localization.tf("Label_wdaa_book", "Book"))
    }

    /**
     * Throws ActivityNotFoundException when no app can show the URL.
     */
    private fun open(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    companion object {
        private const val VIEW = "app_view"

        fun newInstance(view: AppView) = AppViewFragment().apply { arguments = Bundle().apply { putSerializable(VIEW, view) } }
    }
}
