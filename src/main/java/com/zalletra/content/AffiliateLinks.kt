package com.zalletra.content

import android.net.Uri
import com.zalletra.BuildConfig
import io.reactivex.Single

/** Adds the app's affiliate id to links of partner sites. */
object AffiliateLinks {
    /** Partner host → the query parameter that carries the affiliate id. */
    private val partners = mapOf("booking.com" to "aid")

    fun check(url: String): Single<String> = Single.fromCallable {
        val uri = Uri.parse(url)
        val host = uri.host.orEmpty()
        val param = partners.entries.firstOrNull { host == it.key || host.endsWith(".${it.key}") }?.value
        if (param == null || uri.getQueryParameter(param) != null) url
        else uri.buildUpon().appendQueryParameter(param, BuildConfig.CustomerId).build().toString()
    }
}
