package com.renleren.common.extensions

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import io.reactivex.Observable

/** GONE when true, VISIBLE when false. */
fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * On every layout: true when the soft keyboard is hidden, false when it is shown (it covers more
 * than 15% of the root view's height).
 */
fun View.keyboardIsHidden(): Observable<Boolean> = Observable.create { emitter ->
    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val visible = Rect().also { getWindowVisibleDisplayFrame(it) }
        val height = rootView.height
        emitter.onNext(height - visible.bottom < height * 0.15)
    }
    viewTreeObserver.addOnGlobalLayoutListener(listener)
    emitter.setCancellable { viewTreeObserver.removeOnGlobalLayoutListener(listener) }
}
