package com.zalletra.entity

import android.app.Activity
import android.content.Context
import android.content.Intent

object EntityIntent {
    const val POSITION = "position"

    /** Opens the entity screen [cls] on the tab at [position]. */
    fun getIntent(context: Context, position: Int, cls: Class<out Activity>): Intent =
        Intent(context, cls).putExtra(POSITION, position)
}
