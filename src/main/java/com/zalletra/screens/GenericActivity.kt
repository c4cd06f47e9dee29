/*
 * Reads the AppScreen lazily from the intent on first use in onCreate, so the activity needs that
 * extra to start. The title is translated onto the nav bar, and each view becomes one pager page.
 * The tab strip, coloured from the current theme, is shown only when the screen has more than one
 * view.
 */
package com.zalletra.screens

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.content.setupSubScreen
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.entity.EntityTabsAdapter
import com.zalletra.screens.model.AppScreen
import com.zalletra.util.AppViewHelpers
import pt.beware.common.Localization

/**
 * Shows the [AppScreen] its intent carries (see [AppViewHelpers.setAppScreenCustom]): its title on
 * the nav bar and its views, one page each, with a tab bar when there are several.
 */
class GenericActivity : AppCompatActivity(), NavBarActivity {

    private val screen: AppScreen by lazy { intent.getSerializableExtra(AppViewHelpers.SCREEN) as AppScreen }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_activity)
        // A null title is looked up as the empty key.
        getNavBar().setupSubScreen(Localization.getString(screen.title.orEmpty()))
        val pager = findViewById<ViewPager>(R.id.pager)
        val tabs = findViewById<SlidingTabLayout>(R.id.tabs)
        // The adapter gets the pager itself as well as the screen's views, in their order.
        pager.adapter = EntityTabsAdapter(supportFragmentManager, screen.views, pager)
        tabs.viewPager = pager
        tabs.setSelectedIndicatorColors(AppObservables.currentTheme.colorOverWhite())
        tabs.setTextColor(AppObservables.currentTheme.mainTextColor)
        tabs.visibility = if (screen.views.size > 1) View.VISIBLE else View.GONE
    }

    override fun getNavBar(): NavBar = findViewById(R.id.navbar)
}
