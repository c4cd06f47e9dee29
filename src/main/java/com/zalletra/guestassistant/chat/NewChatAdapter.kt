package com.zalletra.guestassistant.chat

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.utils.Log
import com.renleren.common.utils.SimpleAdapter
import com.zalletra.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.threeten.bp.OffsetDateTime
import java.util.Locale

/**
 * Shows the latest rows while attached to a RecyclerView; the Boolean of each emission tells whether
 * the server is reachable (it picks the mark of the pending user messages). Sections, remote and user
 * messages have a default rendering; models gives other rows theirs, or overrides the default.
 */
class NewChatAdapter(val context: Context, private val observable: Observable<Pair<List<ChatVM>, Boolean>>)
    : RecyclerView.Adapter<SimpleAdapter.Holder>() {

    private var custom: (ChatVM) -> SimpleAdapter.Row? = { null }
    private var items: List<ChatVM> = emptyList()
    private var rows: List<SimpleAdapter.Row> = emptyList()
    private var disposable: Disposable? = null

    init {
        setHasStableIds(true)
    }

    /** A non-null Row renders that row instead of the default. */
    fun models(block: (ChatVM) -> SimpleAdapter.Row?) {
        custom = block
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        disposable = observable.observeOn(AndroidSchedulers.mainThread()).subscribe({ (list, serverReachable) ->
            rows = list.map { custom(it) ?: defaultModel(it, serverReachable) }
            items = list
            notifyDataSetChanged()
        }, { Log.w(TAG, "Rows failed", it) })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        disposable?.dispose()
    }

    private fun defaultModel(vm: ChatVM, serverReachable: Boolean): SimpleAdapter.Row = when (vm) {
        is ChatVM.Section -> SimpleAdapter.Row(R.layout.chat_section) { (it as TextView).text = vm.title }
        is ChatVM.RemoteMessage -> bubbleModel(vm.text, vm.date, fromUser = false)
        is ChatVM.UserMessage -> bubbleModel(vm.text, vm.date, fromUser = true) { v ->
            if (vm.isPending) {
                v.findViewById<View>(R.id.chat_bubble).alpha = 0.5f
                v.findViewById<TextView>(R.id.chat_date).apply {
                    visibility = View.VISIBLE
                    setCompoundDrawablesWithIntrinsicBounds(0, 0, if (serverReachable) R.drawable.ic_clock else R.drawable.error_icon, 0)
                }
            }
        }
        else -> error("No model for ${vm::class.java.simpleName}")
    }

    override fun getItemCount() = rows.size

    override fun getItemId(position: Int) = items[position].id

    override fun getItemViewType(position: Int) = rows[position].layout

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            SimpleAdapter.Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: SimpleAdapter.Holder, position: Int) = rows[position].bind(holder.itemView)

    private companion object {
        const val TAG = "NewChatAdapter"
    }
}

/**
 * A message bubble (R.layout.chat_bubble): the user's on the right, the others' on the left. It resets
 * the pending look and hides the cancel button; extra binds what else the row shows.
 */
fun bubbleModel(text: CharSequence, date: OffsetDateTime?, fromUser: Boolean, extra: (View) -> Unit = {}) =
        SimpleAdapter.Row(R.layout.chat_bubble) { v ->
            (v as LinearLayout).gravity = if (fromUser) Gravity.END else Gravity.START
            v.findViewById<View>(R.id.chat_bubble).apply {
                alpha = 1f
                setBackgroundColor(if (fromUser) 0xFFD6EAFF.toInt() else 0xFFEEEEEE.toInt())
            }
            v.findViewById<TextView>(R.id.chat_text).text = text
            v.findViewById<TextView>(R.id.chat_date).apply {
                this.text = date?.let {
                    val locale = Locale.getDefault()
                    "${it.format(FormatterCache.get(locale, FormatterCache.Style.MediumDate))} " +
                            it.format(FormatterCache.get(locale, FormatterCache.Style.ShortTime))
                }
                visibility = if (date != null) View.VISIBLE else View.GONE
                setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            v.findViewById<Button>(R.id.chat_cancel).visibility = View.GONE
            extra(v)
        }

/** Scrolls to the last row; callable from any thread. */
fun RecyclerView.smoothScrollToBottom() {
    post {
        val count = adapter?.itemCount ?: 0
        if (count > 0) smoothScrollToPosition(count - 1)
    }
}
