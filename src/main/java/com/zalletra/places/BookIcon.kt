package com.zalletra.places

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zalletra.R

/** The badge a cell shows when its place can be booked. */
class BookIcon @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        setImageResource(R.drawable.ic_book)
    }
}
