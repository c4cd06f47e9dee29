package com.zalletra.common

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Lays out one more screen of rows ahead, so they are ready before they scroll in. */
class PreCachingLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun getExtraLayoutSpace(state: RecyclerView.State): Int = if (orientation == VERTICAL) height else width
}
