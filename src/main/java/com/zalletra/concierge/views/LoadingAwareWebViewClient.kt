/*
 * Turns WebViewClient callbacks into an Rx stream of whether a page is loading.
 */
package com.zalletra.concierge.views

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** A WebViewClient that tells whether its page is loading: true from start until the page finishes or fails. */
open class LoadingAwareWebViewClient : WebViewClient() {
    /**
     * Starts at false, so a subscriber gets the current state at once, even before any page
     * starts.
     */
    private val loading = BehaviorSubject.createDefault(false)

    val isLoading: Observable<Boolean> get() = loading

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        loading.onNext(true)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        loading.onNext(false)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // Android also calls this for failing subresources, not only for the main page, and each
        // such call emits false.
        loading.onNext(false)
    }
}
