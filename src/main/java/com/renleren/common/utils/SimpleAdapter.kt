package com.renleren.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A fixed list of rows. viewOrLayout makes a row's view: a layout id to inflate, or the View itself;
 * a row given with its own layout inflates that one.
 */
abstract class SimpleAdapter<T>(val context: Context, private val viewOrLayout: (ViewGroup) -> Any) : RecyclerView.Adapter<SimpleAdapter.Holder>() {

    abstract val items: List<T>

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    class Row(@LayoutRes val layout: Int, val bind: (View) -> Unit)

    class Scope {
        internal val rows = mutableListOf<Row>()

        fun model(@LayoutRes layout: Int, bind: (View) -> Unit) {
            rows += Row(layout, bind)
        }
    }

    internal var rows: List<Row> = emptyList()

    fun models(block: Scope.() -> Unit) {
        rows = Scope().apply(block).rows
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = if (viewType != 0) viewType else viewOrLayout(parent)
        return Holder(if (view is Int) LayoutInflater.from(parent.context).inflate(view, parent, false) else view as View)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = rows[position].bind(holder.itemView)
}

/** One row per item, bound by the binder made for that item. */
fun <T> SimpleAdapter<T>.models(binder: (T) -> (View) -> Unit) {
    rows = items.map { SimpleAdapter.Row(0, binder(it)) }
}
