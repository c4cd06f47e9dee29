/*
 * Shows one URL in a WebView created in code, with JavaScript and DOM storage on. newInstance puts
 * the URL in the arguments, which are kept when the fragment is recreated, and onCreateView reads
 * the URL back from them.
 */
package com.zalletra.concierge.views

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/** A full-screen web page (JavaScript on); the URL is kept in the arguments. */
class WebViewFragment : Fragment() {
    companion object {
        private const val URL = "url"

        fun newInstance(url: String): Fragment = WebViewFragment().apply { arguments = Bundle().apply { putString(URL, url) } }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            WebView(requireContext()).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // A plain WebViewClient makes links load inside this WebView instead of going to
                // another app.
                webViewClient = WebViewClient()
                // The fragment needs the argument set by newInstance.
                loadUrl(arguments!!.getString(URL)!!)
            }
}
