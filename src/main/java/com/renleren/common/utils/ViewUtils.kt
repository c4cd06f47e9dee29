package com.renleren.common.utils

import android.app.Activity
import android.view.View
import android.widget.TextView

object ViewUtils {
    fun setVisibleText(tv: TextView, text: CharSequence?) = tv.setVisibleText(text)

    /** The view's top in pixels from the top of the activity's content. */
    fun getVerticalPositionOfViewInActivity(activity: Activity, view: View): Int {
        val content = IntArray(2).also { activity.findViewById<View>(android.R.id.content).getLocationInWindow(it) }
        val location = IntArray(2).also { view.getLocationInWindow(it) }
        return location[1] - content[1]
    }

    /** Shows the URL, opening it on tap; hidden when there is none. */
    fun setUrlOrHideView(tv: TextView, url: String?) {
        tv.setVisibleText(url)
        tv.setOnClickListener { v -> url?.let { UrlUtils.tryAll(v.context, it) } }
    }
}

/** Sets the text; the view is hidden (GONE) when the text is null or empty. */
fun TextView.setVisibleText(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
