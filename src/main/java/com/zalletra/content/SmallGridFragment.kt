/*
 * Inflates a titled row of small cards, one per SmallContent, and wires each tap to a listener
 * that receives the card's original item. A "see all" button is localized, themed and shown or
 * hidden by a flag. All view work is deferred into a Single and runs on the subscribing thread.
 */
package com.zalletra.content

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renleren.common.utils.UIL
import com.zalletra.R
import com.zalletra.app.AppObservables
import io.reactivex.Single
import pt.beware.common.Localization

/** A titled row of small cards (image and title) with an optional "see all" button, made as a list header. */
class SmallGridFragment {

    /**
     * Receives the item behind a card (SmallContent.original), not the card itself.
     */
    interface SmallContentClickedListener<T> {
        fun onContentClicked(content: T)
        fun onSeeAllClicked()
    }

    companion object {
        /** Builds the grid for [items]; taps go to [listener]. Subscribe on the main thread. */
        fun <T> makeSmallGrid(context: Activity, title: String, showSeeAll: Boolean, items: List<SmallContent<T>>,
                              listener: SmallContentClickedListener<T>): Single<View> = Single.fromCallable {
            // Runs only when the Single is subscribed, which is why the caller must subscribe on
            // the main thread.
            val inflater = LayoutInflater.from(context)
            // Inflated without a parent, so the layout root's own layout params are not applied
            // and the caller attaches the returned view.
            val grid = inflater.inflate(R.layout.small_grid, null)
            grid.findViewById<TextView>(R.id.title).text = title
            val cells = grid.findViewById<LinearLayout>(R.id.items)
            for (item in items) {
                // attachToRoot is false so the parent's layout params apply while addView below
                // does the attaching.
                val cell = inflater.inflate(R.layout.small_content_cell, cells, false)
                cell.findViewById<TextView>(R.id.title).text = item.title
                UIL.displayImage(item.imageUrl, cell.findViewById<ImageView>(R.id.image))
                cell.setOnClickListener { listener.onContentClicked(item.original) }
                cells.addView(cell)
            }
            grid.findViewById<Button>(R.id.see_all).apply {
                // GONE rather than INVISIBLE, so a hidden button takes no space.
                visibility = if (showSeeAll) View.VISIBLE else View.GONE
                text = Localization.tf("Label_wdaa_see_all", "See all")
                AppObservables.currentTheme.setColorsOnButtonOverWhite(this)
                setOnClickListener { listener.onSeeAllClicked() }
            }
            grid
        }
    }
}
