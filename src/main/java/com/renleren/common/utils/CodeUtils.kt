/*
 * Main-thread helpers. They run code on the UI thread, show toasts from any thread through the
 * stored application context, and run callbacks on layout events, either once or every time.
 */
package com.renleren.common.utils

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Toast
import com.renleren.common.CFApp

object CodeUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Compares loopers, so a background thread without a looper gives false.
     */
    fun isMainThread() = Looper.myLooper() == Looper.getMainLooper()

    fun runOnUIThread(f: () -> Unit) {
        // On the main thread f runs at once; otherwise it is queued on the main looper and runs
        // later.
        if (isMainThread()) f() else mainHandler.post(f)
    }

    /**
     * Uses CFApp.storedContext, so it needs CFApp.onCreate to have run first.
     */
    fun toast(text: CharSequence?) = runOnUIThread { Toast.makeText(CFApp.storedContext, text, Toast.LENGTH_SHORT).show() }

    fun <V : View> runOnFirstGlobalLayout(view: V, f: (V) -> Unit) =
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself before calling f, so f runs only on the first
                // layout.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                f(view)
            }
        })

    fun runOnceOnLayoutChange(view: View, f: (View) -> Unit) =
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                f(v)
            }
        })

    fun runOnLayoutChange(view: View, f: (View) -> Unit) =
        view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> f(v) }

    /**
     * Hashes the values in order; a null entry contributes 0.
     */
    fun hash(vararg values: Any?) = values.contentHashCode()
}
