package com.renleren.common.extensions

import android.view.View

/** GONE when true, VISIBLE when false. */
var View.gone: Boolean
    get() = visibility == View.GONE
    set(value) = setGone(value)

@set:JvmName("setIsGone")
var View.isGone: Boolean
    get() = gone
    set(value) = setGone(value)
