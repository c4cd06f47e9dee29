/*
 * Builds an entity detail screen inside a list fragment: once the fragment's view is ready, it
 * loads the current entity and adds list headers in order, first a media gallery, then a requests
 * grid, then a tab bar over a pager. When the list scrolls past the tab bar, a copy of it is shown
 * pinned below the nav bar. The copy shares the same pager, and the two bars trade horizontal
 * scroll offsets whenever they swap. Scrolling to the tabs waits while the pager animates and
 * resumes through runnableAfterViewPagerAnimation. The companion builds map options that point at
 * the entity's location.
 */
package com.zalletra.content

import android.Manifest
import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.SimpleAnimatorListener
import com.renleren.common.utils.UrlUtils
import com.renleren.common.utils.ViewUtils
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.app.NavBar
import com.zalletra.app.NavBarActivity
import com.zalletra.app.Router
import com.zalletra.customViews.tabs.SlidingTabLayout
import com.zalletra.customViews.tabs.SlidingTabStrip
import com.zalletra.entity.EntityIntent
import com.zalletra.entity.EntityUtils
import com.zalletra.entity.HotelItem
import com.zalletra.entity.ResizableViewPager
import com.zalletra.maps.MySightMapFragment
import com.zalletra.requests.RequestFormActivity
import com.zalletra.screens.HasLocationPermission
import com.zalletra.screens.model.AppScreen
import com.zalletra.screens.model.ViewType
import com.zalletra.services.Entity
import com.zalletra.services.EntityRepository
import com.zalletra.services.EntityRequest
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import pt.beware.RouteCore.UI.BaseRouteCoreGoogleMapBridge
import pt.beware.common.Localization
import kotlin.math.roundToInt

class EntityDetailActivity : AppCompatActivity(), ObservableScrollViewCallbacks, NavBarActivity, HasLocationPermission {

    companion object {
        private val TAG = EntityDetailActivity::class.java.simpleName

        @JvmStatic
        fun getHotelMapOptions(nullableEntity: Entity?): BaseRouteCoreGoogleMapBridge.RCMapOptions? {
            // A null argument falls back to the repository's current entity; the result is null
            // when there is no entity or the entity has no location.
            val entity = nullableEntity ?: EntityRepository.getEntity()
            val location = entity?.location

            return if (entity != null && location != null) {

                BaseRouteCoreGoogleMapBridge.RCMapOptions().apply {
                    setEnableMyLocation(true)
                    displayPoint(HotelItem(entity.name, location.latitude, location.longitude))
                    onDirectionsListener(Runnable {
                        // Opens turn-by-turn navigation to the hotel
                        val uri = Uri.parse("google.navigation:q=${location.latitude},${location.longitude}")
                        // The intent is started from the application context rather than an
                        // activity, so FLAG_ACTIVITY_NEW_TASK is required to launch it; a device
                        // with no app for the link only logs it.
                        UrlUtils.tryStartIntent(BaseApp.instance, Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    })
                }
            } else
                null
        }
    }

    /**
     * Assigned in the fragment's view callback in onCreate; displayMultimedias dereferences it
     * with !!, so it must be set before that runs.
     */
    var entity : Entity? = null

    /**
     * These lazy lookups resolve fragments from the inflated layout, so they can only be touched
     * after setContentView.
     */
    internal val fragment : ContentDetailFragment by lazy { supportFragmentManager.findFragmentById(R.id.fragment) as ContentDetailFragment }
    internal val tabWrapper : LinearLayout by lazy { LinearLayout(this) }
    internal val viewPager : ResizableViewPager by lazy { ResizableViewPager(this) }

    val overlayMapFragment : MySightMapFragment by lazy { supportFragmentManager.findFragmentById(R.id.overlay_map_fragment) as MySightMapFragment }

    /**
     * Pending work that onAnimationEnd runs; scrollToTab sets it to retry itself and clears it
     * once it scrolls or no scroll is needed.
     */
    internal var runnableAfterViewPagerAnimation: Runnable? = null
    private var selectedTabColor: Int = 0
    internal val handler = Handler()
    private var slidingTabLayout: SlidingTabLayout? = null
    private var overlayTabLayout: SlidingTabLayout? = null

    /**
     * The tab bar's top in activity coordinates minus the nav bar height, compared against
     * scrollY; 0 means not measured yet, and onScrollChanged ignores scrolls until then.
     */
    private var slidingTabLayoutTop = 0f
    private var viewPagerIsAnimating: Boolean = false
    private var loading: Disposable? = null

    /**
     * cache() makes the permission request happen once, and every later subscriber gets the same
     * result without another prompt.
     */
    override val locationPermissionOk : Single<Boolean> by lazy { RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).firstOrError().cache() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.entity_detail_fragment)

        overlayMapFragment.rootView.visibility = View.GONE
        fragment.setOnView {
            entity = EntityRepository.getEntity()
            // onErrorComplete lets displayTabs run even if the gallery or requests step fails, and
            // the chain keeps the headers in order: gallery, requests, tabs.
            loading = displayMultimedias()
                    .andThen(displayRequests())
                    .onErrorComplete()
                    .subscribe { displayTabs() }
        }
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    /**
     * Scrolls the list to the tabWrapper.
     */
    internal fun scrollToTab() {
        // The scroll distance that brings the tabs just under the nav bar, e.g. tabWrapper.y 800
        // and a nav bar 120 tall give 680 px.
        val y = (tabWrapper.y - fragment.navbar.height).toInt()

        // Under 50 px the tabs count as already in place, and clearing the runnable stops further
        // retries.
        if (y < 50) {
            runnableAfterViewPagerAnimation = null
            return
        }

        // While the pager animates, the scroll is deferred; onAnimationEnd reruns this method,
        // which recomputes y from the new layout.
        if (viewPagerIsAnimating) {
            runnableAfterViewPagerAnimation = Runnable { this.scrollToTab() }
        } else {
            runnableAfterViewPagerAnimation = null
            fragment.listView.smoothScrollBy(y, 1000)
        }
    }

    override fun getNavBar(): NavBar = fragment.navbar

    override fun setTitle(title : CharSequence) {
        super.setTitle(title)
        fragment.setTitle(title)
    }

    override fun onBackPressed() {
        // The fragment handles back first, and the activity only closes when the fragment
        // declines.
        if (!fragment.handleOnBackPressed()) {
            super.onBackPressed()
        }
    }

    internal fun displayMultimedias(): Completable {
        return EntityUtils.getEntityOrLocationMultimedias(entity!!)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { fragment.setupGallery(it) }
                .ignoreElement()
    }

    internal fun displayRequests(): Completable {
        // Reads the entity from the repository again rather than from the entity field.
        return EntityRepository.getEntity()!!.entityRequests
                .run { SmallContentAdapter.convert(3, this) { request: EntityRequest -> SmallContent(request) } }
                .run {
                    // The grid's title is localized with an English fallback; tapping a request
                    // opens its form, and "see all" opens a single-screen requests view.
                    SmallGridFragment.makeSmallGrid(this@EntityDetailActivity, Localization.tf("Label_wdaa_requests_title", "Your special requests"), true, this, object : SmallGridFragment.SmallContentClickedListener<EntityRequest> {
                        override fun onContentClicked(content: EntityRequest) {
                            startActivity(RequestFormActivity.getIntent(this@EntityDetailActivity, content, true))
                        }

                        override fun onSeeAllClicked() {
                            startActivity(Router.getSingleScreenIntent(this@EntityDetailActivity, AppScreen.makeScreen("Label_wdaa_requests_tab", ViewType.REQUESTS)))
                        }
                    })
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { fragment.addHeaderView(it) }
                .ignoreElement()
    }

    /**
     * This must run after the other headers so that the tab bar and pager are the last header in
     * the list.
     */
    internal fun displayTabs() {
        slidingTabLayout = SlidingTabLayout(this)

        viewPager.id = R.id.pager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Runs on every pager scroll-state change. For a text field, the parent is made
            // focusable in touch mode so that focus can move to it when cleared.
            override fun onPageScrollStateChanged(state: Int) {
                // Hides the keyboard when swiping between pages, clearing the focus of a text field
                currentFocus?.run {
                    when (this) {
                        is EditText -> {
                            (parent as? ViewGroup)?.run { isFocusableInTouchMode = true }
                            clearFocus()
                            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
                        }
                        else -> (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
                    }
                }
            }

            // Same offset as scrollToTab, but with no threshold and no waiting for the pager
            // animation.
            override fun onPageSelected(position: Int) {
                val y = (tabWrapper.y - fragment.navbar.height).toInt()
                fragment.listView.smoothScrollBy(y, 1000)
            }
        })

        // Sizes are density-scaled, e.g. 50 at density 2.0 gives a 100 px tab bar.
        tabWrapper.addView(slidingTabLayout, MATCH_PARENT, (50 * ImageUtils.getDensity()).roundToInt())
        tabWrapper.orientation = LinearLayout.VERTICAL

        tabWrapper.addView(viewPager, MATCH_PARENT, (500 * ImageUtils.getDensity()).roundToInt())

        fragment.addHeaderView(tabWrapper)

        slidingTabLayout!!.let { stl ->
            with(EntityUtils.initTabs(stl, viewPager, fragment.childFragmentManager, intent.getIntExtra(EntityIntent.POSITION, 0))) {
                // With only one tab, the tab bar is hidden and only the pager shows.
                stl.visibility = if (count == 1) View.GONE else View.VISIBLE

                setAnimationListener(object : SimpleAnimatorListener() {
                    override fun onAnimationStart(animation: Animator) {
                        viewPagerIsAnimating = true
                    }

                    // The pending runnable runs only on a normal end; a cancel clears the flag but
                    // leaves the runnable waiting for the next end.
                    override fun onAnimationEnd(animation: Animator) {
                        viewPagerIsAnimating = false

                        runnableAfterViewPagerAnimation?.run()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        viewPagerIsAnimating = false
                    }
                })
            }

            selectedTabColor = BaseApp.theme().colorOverWhite()
            stl.setSelectedIndicatorColors(selectedTabColor)
            stl.setTextColor(AppObservables.currentTheme.mainTextColor)

            // Positions are only valid after the first layout, so the top offset, the overlay copy
            // and the pager height are all computed here. The pager's minimum height fills the
            // list below the nav bar and tabs, e.g. list 1600, tabs 100 and nav bar 150 give 1350
            // px.
            CodeUtils.runOnFirstGlobalLayout(stl) { view ->
                slidingTabLayoutTop = ViewUtils.getVerticalPositionOfViewInActivity(this@EntityDetailActivity, view)
                        .toFloat() - fragment.navbar.height
                makeOverlayTabLayout()

                viewPager.minimumHeight = (fragment.listView.measuredHeight - slidingTabLayout!!.measuredHeight - fragment.navbar.measuredHeight)
            }
        }
    }

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        slidingTabLayout ?: return
        overlayTabLayout ?: return
        if (slidingTabLayoutTop == 0f) return

        // Crossing the threshold swaps which bar is visible, and copying scrollX keeps the tab
        // strip at the same horizontal position across the swap.
        if (scrollY >= slidingTabLayoutTop) {
            if (overlayTabLayout!!.visibility != View.VISIBLE) {
                overlayTabLayout!!.visibility = View.VISIBLE
                overlayTabLayout!!.scrollX = slidingTabLayout!!.scrollX
            }
        } else if (overlayTabLayout!!.visibility == View.VISIBLE) {
            overlayTabLayout!!.visibility = View.GONE
            slidingTabLayout!!.scrollX = overlayTabLayout!!.scrollX
        }
    }

    override fun onDownMotionEvent() {
    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState) {
    }

    private fun makeOverlayTabLayout() {
        // The copy starts INVISIBLE so it still gets laid out and sized; the layout-change
        // callback below then switches it to GONE.
        val overlayTabLayout = copySlidingTabLayout()
        overlayTabLayout.visibility = View.INVISIBLE

        val layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, slidingTabLayout!!.height)
        // The margin is one pixel short of the nav bar height, so the copy overlaps the nav bar's
        // bottom edge by one pixel.
        layoutParams.topMargin = fragment.navbar.height - 1

        // Index 1 places the copy right after the root's first child, drawing it above that child.
        findViewById<FrameLayout>(R.id.root).addView(overlayTabLayout, 1, layoutParams)
        overlayTabLayout.setBackgroundColor(Color.WHITE)

        // Once laid out, the overlay is hidden until the list scrolls past the tabs
        CodeUtils.runOnceOnLayoutChange(overlayTabLayout) { it.visibility = View.GONE }

        this.overlayTabLayout = overlayTabLayout
    }

    private fun copySlidingTabLayout(): SlidingTabLayout {
        val overlayTabLayout = SlidingTabLayout(this)
        // Sharing the pager means tab taps on either bar drive the same pages.
        overlayTabLayout.viewPager = slidingTabLayout!!.viewPager

        // This relies on the tab strip being child 0 of each SlidingTabLayout.
        val overlayStrip = overlayTabLayout.getChildAt(0) as SlidingTabStrip
        val strip = slidingTabLayout!!.getChildAt(0) as SlidingTabStrip

        // Keeps the copied strip as wide as the original one
        CodeUtils.runOnLayoutChange(strip) { overlayStrip.minimumWidth = strip.width }
        // selectedTabColor is already set at this point, because displayTabs assigns it before the
        // global-layout callback that leads here.
        overlayTabLayout.setSelectedIndicatorColors(selectedTabColor)
        overlayTabLayout.setTextColor(AppObservables.currentTheme.mainTextColor)

        return overlayTabLayout
    }
}
