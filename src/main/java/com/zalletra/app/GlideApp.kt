package com.zalletra.app

import android.app.Activity
import com.bumptech.glide.Glide

/** The entry of Glide's API (what Glide's annotation processor would generate). */
object GlideApp {
    @JvmStatic
    fun with(activity: Activity) = Glide.with(activity)
}
