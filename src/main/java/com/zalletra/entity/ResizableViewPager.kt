package com.zalletra.entity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager

/** A pager whose height follows its current page, animated when the page changes. */
class ResizableViewPager(context: Context) : ViewPager(context) {

    /** Hears the start and end of each resize animation. */
    var animationListener: Animator.AnimatorListener? = null
    private var animator: ValueAnimator? = null

    /** Animates the pager's height to the height [page] needs (never below the minimum height). */
    fun resizeToPage(page: View) {
        page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val target = maxOf(page.measuredHeight, minimumHeight)
        if (target == height || width == 0) return
        animator?.cancel()
        animator = ValueAnimator.ofInt(height, target).apply {
            duration = 300
            addUpdateListener { layoutParams = layoutParams.apply { height = it.animatedValue as Int } }
            animationListener?.let { addListener(it) }
            start()
        }
    }
}
