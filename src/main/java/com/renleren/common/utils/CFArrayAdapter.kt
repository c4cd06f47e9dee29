package com.renleren.common.utils

import android.content.Context
import android.widget.ArrayAdapter
import androidx.annotation.LayoutRes

open class CFArrayAdapter<T>(context: Context, @LayoutRes resource: Int, objects: List<T>) : ArrayAdapter<T>(context, resource, objects)
