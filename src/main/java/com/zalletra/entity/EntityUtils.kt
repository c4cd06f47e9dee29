package com.zalletra.entity

import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.screens.model.ScreenType
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.Entity
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import pt.beware.RouteCore.RouteCore

object EntityUtils {
    /** The entity's image, else the galleries of the places at the entity's location. */
    fun getEntityOrLocationMultimedias(entity: Entity): Single<List<String>> = Single.fromCallable {
        listOfNotNull(entity.imageUrlEntity).ifEmpty {
            RouteCore.getCore().getPoints()
                .filter { it.latitude == entity.latitude && it.longitude == entity.longitude }
                .flatMap { it.gallery }
        }
    }.subscribeOn(Schedulers.io())

    /** Pages for the views of the configuration's entity screen on [pager], with their titles on [tabs]; opens page [selected]. */
    fun initTabs(tabs: SlidingTabLayout, pager: ViewPager, fm: FragmentManager, selected: Int): EntityTabsAdapter {
        val views = ConfigurationManager.getConfiguration()?.screens.orEmpty().filter { it.type == ScreenType.ENTITY }.flatMap { it.views }
        return EntityTabsAdapter(fm, views, pager).also {
            pager.adapter = it
            pager.currentItem = selected
            tabs.viewPager = pager
        }
    }
}
