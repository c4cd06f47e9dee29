package com.zalletra.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import com.github.ksoichiro.android.observablescrollview.ObservableListView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.renleren.common.widgets.GalleryPlus
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.NavBar

/**
 * A detail page: a list made of header views (gallery, header, sections) under a nav bar with a
 * back button. The list's scrolls go to the host activity when it listens to them.
 */
class ContentDetailFragment : Fragment() {

    val navbar: NavBar get() = view!!.findViewById(R.id.navbar)
    val listView: ObservableListView get() = view!!.findViewById(R.id.list)
    private var onView: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.content_detail_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navbar.setBackButton()
        navbar.setBgColor(AppObservables.currentTheme.navBarBackgroundColor)
        navbar.setForegroundColor(AppObservables.currentTheme.mainTextColor)
        listView.adapter = ArrayAdapter<String>(view.context, 0, emptyList())
        (activity as? ObservableScrollViewCallbacks)?.let { listView.setScrollViewCallbacks(it) }
        onView?.invoke()
        onView = null
    }

    /** Runs [block] once the fragment's views exist (now, when they already do). */
    fun setOnView(block: () -> Unit) {
        if (view != null) block() else onView = block
    }

    fun setTitle(title: CharSequence) = navbar.setTitle(title)

    /** True when the fragment used the back press itself; a detail page never does. */
    fun handleOnBackPressed(): Boolean = false

    /** Adds a gallery of [media] (image URLs) as the next header; tapping an image zooms it. */
    fun setupGallery(media: List<String>) {
        if (media.isEmpty()) return
        val gallery = GalleryPlus(requireContext())
        gallery.layoutParams = android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.widthPixels * PlaceHeaderView.GALLERY_ASPECT_RATIO).toInt())
        gallery.galleryView.scaleUp()
        gallery.setupWithZoomForUrls(media, requireActivity())
        addHeaderView(gallery)
    }

    fun addHeaderView(view: View) = listView.addHeaderView(view, null, false)
}
