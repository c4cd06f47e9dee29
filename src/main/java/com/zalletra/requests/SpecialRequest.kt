package com.zalletra.requests

import android.net.Uri

/**
 * Request URLs the app answers with its own form instead of a web page or another app:
 * "zalletra://request/<FORM_TYPE>?excursion=<code>&nonius=1", or any URL with the query parameter
 * "zform=<FORM_TYPE>" (and the same optional parameters).
 */
object SpecialRequest {
    /**
     * @param formType the form to show (null: the request type's own form)
     * @param uniworldExcursion the Uniworld excursion code whose dates the form offers
     * @param mayRequireWiFi the request goes through the hotel's Nonius back end, reached on the hotel's WiFi
     */
    data class Special(val formType: RequestsFormFragment.FormType?, val uniworldExcursion: String?, val mayRequireWiFi: Boolean)

    fun check(url: String?): Special? {
        val uri = url?.trim()?.let(Uri::parse) ?: return null
        val form = when {
            uri.scheme == "zalletra" && uri.host == "request" -> uri.lastPathSegment
            uri.isHierarchical && uri.getQueryParameter("zform") != null -> uri.getQueryParameter("zform")
            else -> return null
        }
        return Special(
                form?.let { name -> RequestsFormFragment.FormType.values().firstOrNull { it.name.equals(name, ignoreCase = true) } },
                uri.getQueryParameter("excursion"),
                uri.getQueryParameter("nonius") == "1")
    }
}
