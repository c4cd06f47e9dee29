package com.zalletra.screens.model

import android.webkit.URLUtil
import java.io.Serializable

/** One view of a configured screen; [title] is a translation key or a text. */
class AppView(
        val id: Int = 0,
        val type: ViewType = ViewType.WEB,
        val title: String? = null,
        val url: String? = null,
        val contents: List<ViewContent> = emptyList()
) : Serializable {
    companion object {
        /** Null when [url] is not an http(s) address. */
        fun makeWebView(url: String, title: String): AppView? =
                if (URLUtil.isNetworkUrl(url)) AppView(type = ViewType.WEB, title = title, url = url) else null
    }
}

enum class ViewType { CONTACTS, FACILITIES, NEARBY, REQUESTS, WEB }

enum class ScreenType { ENTITY, SINGLE }

/** An item shown inside a view. */
class ViewContent(val id: Int = 0, val title: String? = null, val text: String? = null, val imageUrl: String? = null,
                  val url: String? = null) : Serializable
