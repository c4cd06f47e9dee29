/*
 * Supplies one AppViewFragment per AppView, with localized titles. When the primary page changes
 * and the pager is a ResizableViewPager, it posts a resize to the new page's measured height.
 * setAnimationListener forwards a listener to those resize animations.
 */
package com.zalletra.entity

import android.animation.Animator
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zalletra.screens.AppViewFragment
import com.zalletra.screens.model.AppView
import pt.beware.common.Localization

/** One page per view of the entity's screen; a [ResizableViewPager] takes the height of the page shown. */
class EntityTabsAdapter(fm: FragmentManager, private val views: List<AppView>, private val pager: ViewPager) :
        FragmentPagerAdapter(fm) {

    /**
     * setPrimaryItem is called repeatedly for the same page, and this value limits resizing to
     * actual page changes.
     */
    private var current: Any? = null

    override fun getCount() = views.size

    /**
     * Called only when the FragmentManager has no fragment yet for this position.
     */
    override fun getItem(position: Int): Fragment = AppViewFragment.newInstance(views[position])

    /**
     * The title is a localization key, and an absent title looks up the empty key.
     */
    override fun getPageTitle(position: Int): CharSequence = Localization.getString(views[position].title.orEmpty())

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        if (item === current) return
        current = item
        // current is already updated at this point, so a page whose view is not yet created is not
        // resized on later calls for it.
        val page = (item as Fragment).view ?: return
        (pager as? ResizableViewPager)?.post { pager.resizeToPage(page) }
    }

    fun setAnimationListener(listener: Animator.AnimatorListener) {
        (pager as? ResizableViewPager)?.animationListener = listener
    }
}
