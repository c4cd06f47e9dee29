package com.zalletra.util

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.zalletra.R
import pt.beware.RouteCore.Ratings

/** Shows a place's ratings in the rating views of [view]; no ratings hide them. */
class RatingHelper(view: View) {
    private val bar: RatingBar = view.findViewById(R.id.rating_bar)
    private val count: TextView = view.findViewById(R.id.rating_count)

    fun setRatings(ratings: Ratings?) {
        val visibility = if (ratings == null) View.GONE else View.VISIBLE
        bar.visibility = visibility
        count.visibility = visibility
        if (ratings == null) return
        bar.rating = ratings.average
        count.text = "(${ratings.count})"
    }
}
