package com.zalletra.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Holds an ad view; the host calls [willReappear] when its screen shows again (a plain view: nothing restarts). */
class WrapperAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun willReappear() {}
}
