package com.renleren.common.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter

/** Adapter whose rows (of view type [V]) are built by the subclass's getView. */
abstract class CFArrayAdapter2<T, V : View>(context: Context, items: List<T>) : ArrayAdapter<T>(context, 0, items) {
    protected val mInflater: LayoutInflater = LayoutInflater.from(context)
}
