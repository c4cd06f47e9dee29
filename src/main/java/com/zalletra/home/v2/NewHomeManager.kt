/*
 * setup must run first: it sets the layout that holds home_list and shortcuts. setupAdapter then
 * fills home_list from a loaded configuration, with each row holding a title, a header flag and an
 * optional intent factory.
 */
package com.zalletra.home.v2

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalletra.R
import com.zalletra.app.EntityConfig
import com.zalletra.app.NavBar
import com.zalletra.app.Router
import com.zalletra.app.t
import com.zalletra.common.keys.AppTranslationKeys
import com.zalletra.home.HomeActivity
import com.zalletra.weather.WeatherActivity

/**
 * Builds the home: the navbar with the hotel's logo (a tap opens the hotel), the list of the
 * configuration's screens and views (under a header per screen when [useSections]), weather and settings, and the
 * row of shortcuts.
 */
class NewHomeManager(private val activity: HomeActivity, private val useSections: Boolean) {

    /**
     * Header rows carry no intent and so cannot be tapped; the factory returns Intent?, so a
     * tapped row may still open nothing.
     */
    private class Row(val title: String, val header: Boolean, val intent: (() -> Intent?)? = null)

    /**
     * Looked up on each access instead of being cached, so it only works after setup has set the
     * layout.
     */
    private val list: RecyclerView get() = activity.findViewById(R.id.home_list)

    fun setup() {
        activity.setContentView(R.layout.home_activity)
        HomeActivity.placeLogoOnNavbar(activity.findViewById<NavBar>(R.id.navbar), View.OnClickListener {
            activity.startActivity(Router.getEntityIntent(activity))
        })
        activity.shortcutsView = activity.findViewById<RecyclerView>(R.id.shortcuts).apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            layoutParams.height = HomeActivity.shortcutsHeight
            adapter = activity.shortcutsViewAdapter
        }
        list.layoutManager = LinearLayoutManager(activity)
    }

    fun setupAdapter(data: EntityConfig.Status.Loaded) {
        // Example: two screens of three views each give 1 + 2 headers + 6 + 2 = 11 rows with
        // sections, or 9 without. A missing title is passed to t as "".
        val rows = mutableListOf(Row(data.entity.name, false) { Router.getEntityIntent(activity) })
        data.config.screens.forEach { screen ->
            if (useSections) rows += Row(t(screen.title ?: ""), true)
            screen.views.forEach { view -> rows += Row(t(view.title ?: ""), false) { Router.getSingleViewIntent(activity, view) } }
        }
        rows += Row(t(AppTranslationKeys.WEATHER), false) { Intent(activity, WeatherActivity::class.java) }
        rows += Row(t(AppTranslationKeys.SETTINGS), false) { Router.getSettingsIntent(activity) }
        list.adapter = Adapter(rows)
    }

    private inner class Adapter(private val rows: List<Row>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(activity).apply {
            // Sixteen dp turned into pixels; at density 2.0 the padding is 32 px.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            (holder.itemView as TextView).apply {
                text = row.title
                setTypeface(null, if (row.header) Typeface.BOLD else Typeface.NORMAL)
                // A null listener clears one left on a recycled holder, so header rows never
                // respond; a null Intent starts nothing.
                setOnClickListener(row.intent?.let { intent -> View.OnClickListener { intent()?.let { activity.startActivity(it) } } })
            }
        }
    }
}
