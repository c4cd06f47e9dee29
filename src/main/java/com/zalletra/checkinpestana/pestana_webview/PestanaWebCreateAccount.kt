/*
 * Opens the account-creation page in a full-screen WebView.
 */
package com.zalletra.checkinpestana.pestana_webview

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.app.Server

/** The Pestana "create account" web page; back closes it. */
class PestanaWebCreateAccount : AppCompatActivity() {

    companion object {
        /**
         * Computed through Server.url on every read.
         */
        val URL: String get() = Server.url("https://www.hotelcloud.example/create-account", "pestana/create-account")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        // The page needs JavaScript to work.
        web.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to a browser.
        web.webViewClient = WebViewClient()
        setContentView(web)
        web.loadUrl(URL)
    }
}
