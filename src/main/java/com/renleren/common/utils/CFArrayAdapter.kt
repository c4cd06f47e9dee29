package com.renleren.common.utils

import android.content.Context
import android.widget.ArrayAdapter
import androidx.annotation.LayoutRes

/** An ArrayAdapter over its own copy of the items, so they can be replaced. */
open class CFArrayAdapter<T>(context: Context, @LayoutRes resource: Int, objects: List<T>) : ArrayAdapter<T>(context, resource, objects.toMutableList()) {

    fun replaceAll(items: Collection<T>) {
        setNotifyOnChange(false)
        clear()
        addAll(items)
        notifyDataSetChanged()
    }
}
