/*
 * RecyclerView adapter fed by an RxJava Observable of lists. It subscribes on attach, diffs each
 * new list against the previous one on the main thread, and disposes on detach. Row kinds are
 * registered with models, each pairing a class with a layout and a binder. An item's view type is
 * the index of the first model whose class matches it, so models must be set before any rows are
 * laid out.
 */
package com.renleren.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.reflect.KClass

/**
 * Shows the latest list from the observable while attached to a RecyclerView. Rows are matched by
 * idOf for animated updates; each row class has its own layout and binding.
 */
abstract class ObservableSimpleAdapter<T : Any>(
    val context: Context,
    private val observable: io.reactivex.Observable<List<T>>,
    private val idOf: (T) -> Any
) : RecyclerView.Adapter<ObservableSimpleAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * One row kind: items of kclass inflate layout and are bound by bind. The layout stays 0 until
     * inflate is called.
     */
    class Model<S>(internal val kclass: KClass<*>) {
        @LayoutRes internal var layout = 0
        internal var bind: View.(S) -> Unit = {}

        fun inflate(@LayoutRes layout: Int) {
            this.layout = layout
        }

        fun binding(f: View.(S) -> Unit) {
            bind = f
        }
    }

    class Models<T : Any> {
        internal val list = mutableListOf<Model<*>>()

        /**
         * Registration order matters: a model for a superclass listed first also takes the items
         * of its subclasses.
         */
        fun <S : T> model(kclass: KClass<S>, block: Model<S>.() -> Unit) {
            list += Model<S>(kclass).apply(block)
        }
    }

    private var models: List<Model<*>> = emptyList()
    private var items: List<T> = emptyList()
    private var disposable: Disposable? = null

    fun models(block: Models<T>.() -> Unit) {
        models = Models<T>().apply(block).list
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Lists are delivered on the main thread for update. An error is logged and ends the
        // stream, and the last list stays shown.
        disposable = observable.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ update(it) }, { Log.w(TAG, "Rows failed", it) })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        disposable?.dispose()
    }

    private fun update(newItems: List<T>) {
        // Items are replaced before dispatch, so the new list is in place when RecyclerView calls
        // back into the adapter for the change events.
        val old = items
        items = newItems
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newItems.size
            // Rows with equal ids are the same row; an edited item keeping its id animates as a
            // change, not as a removal and an insertion.
            override fun areItemsTheSame(o: Int, n: Int) = idOf(old[o]) == idOf(newItems[n])
            // Contents compare with equals, so data class items compare by their fields.
            override fun areContentsTheSame(o: Int, n: Int) = old[o] == newItems[n]
        }).dispatchUpdatesTo(this)
    }

    override fun getItemCount() = items.size

    /**
     * Returns the index of the first matching model. For example, with models [Header, Item] an
     * Item gives 1; an item with no matching model throws IllegalStateException.
     */
    override fun getItemViewType(position: Int) = models.indexOfFirst { it.kclass.java.isInstance(items[position]) }
        .also { check(it >= 0) { "No model for ${items[position]::class}" } }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(models[viewType].layout, parent, false))

    /**
     * The cast holds because the view type was picked by matching the item's class against this
     * model.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: Holder, position: Int) =
        (models[holder.itemViewType] as Model<T>).bind(holder.itemView, items[position])

    private companion object {
        const val TAG = "ObservableSimpleAdapter"
    }
}
