/*
 * ShortcutAdapter subscribes to the tile list when it is attached to a RecyclerView and swaps in
 * each new list on the main thread. It disposes that subscription when detached. Each row is a
 * centred TextView with the icon above the title and the item's click handlers.
 */
package com.zalletra.common

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** A tile of the home: an icon with a title, and what a click (or a long click) does. */
class ShortcutItem(val title: String, val iconRes: Int, val onClick: (View) -> Unit, val onLongClick: ((View) -> Unit)? = null)

/** Shows the home's shortcut tiles, following the list while attached. */
class ShortcutAdapter(private val context: Context, private val shortcuts: Observable<List<ShortcutItem>>) : RecyclerView.Adapter<ShortcutAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    var items: List<ShortcutItem> = emptyList()
        private set
    private var disposable: Disposable? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Each emission replaces the whole list and redraws every row. An error is only logged,
        // and it ends the subscription, so later lists are not received.
        disposable = shortcuts.observeOn(AndroidSchedulers.mainThread()).subscribe({
            items = it
            notifyDataSetChanged()
        }, { com.renleren.common.utils.Log.w("ShortcutAdapter", it) })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // A later attach makes a new subscription, so the old one is disposed here to stop updates
        // to a detached list.
        disposable?.dispose()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        gravity = Gravity.CENTER
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.view.text = item.title
        // The icon goes in the top slot so it sits above the title; a resource id of 0 shows no
        // icon.
        holder.view.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0)
        holder.view.setOnClickListener(item.onClick)
        // Without onLongClick the listener is set to null, which clears one left on a recycled
        // row. With onLongClick, returning true marks every long click as consumed.
        holder.view.setOnLongClickListener(item.onLongClick?.let { f -> View.OnLongClickListener { f(it); true } })
    }
}
