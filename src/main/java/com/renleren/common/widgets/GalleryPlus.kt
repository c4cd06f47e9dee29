/*
 * Shows images by URL in a horizontal RecyclerView that snaps one page at a time, and on a tap
 * opens the same URLs in a second pager inside a full-screen dialog. GalleryView holds the list
 * and the scale type, and setting urls or calling scaleUp rebinds every page. setupWithZoomForUrls
 * connects the inline pager's tap callback to zoom, and a tap in the zoomed pager closes the
 * dialog.
 */
package com.renleren.common.widgets

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.utils.UIL

/** A horizontal pager of images by URL; tapping one opens them full screen. */
class GalleryPlus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** One page per image URL; images fit inside the page unless [scaleUp] is called. */
    class GalleryView(context: Context) : RecyclerView(context) {
        /**
         * Setting the list rebinds all pages; the adapter reads this field on each bind, so the
         * count and the images always come from the latest list.
         */
        var urls: List<String> = emptyList()
            set(value) {
                field = value
                adapter?.notifyDataSetChanged()
            }
        var onImageClick: ((Int) -> Unit)? = null
        private var scaleType = ImageView.ScaleType.FIT_CENTER

        init {
            layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
            // PagerSnapHelper stops each fling on one whole page, and because the items are
            // MATCH_PARENT the list behaves as a pager.
            PagerSnapHelper().attachToRecyclerView(this)
            adapter = object : Adapter<ViewHolder>() {
                override fun getItemCount() = urls.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : ViewHolder(ImageView(parent.context).apply { layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT) }) {}

                override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                    val image = holder.itemView as ImageView
                    image.scaleType = scaleType
                    UIL.displayImage(urls[position], image)
                    // The position is read from the holder when the tap happens, not captured when
                    // the item is bound.
                    image.setOnClickListener { onImageClick?.invoke(holder.adapterPosition) }
                }
            }
        }

        /** Images fill their page, cropped. */
        fun scaleUp() {
            scaleType = ImageView.ScaleType.CENTER_CROP
            adapter?.notifyDataSetChanged()
        }
    }

    val galleryView = GalleryView(context).also { addView(it, MATCH_PARENT, MATCH_PARENT) }

    fun setHeight(px: Int) {
        layoutParams.height = px
        requestLayout()
    }

    fun setupWithZoomForUrls(urls: List<String>, activity: Activity) {
        galleryView.urls = urls
        galleryView.onImageClick = { position -> zoom(activity, urls, position) }
    }

    private fun zoom(activity: Activity, urls: List<String>, position: Int) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(GalleryView(activity).apply {
            this.urls = urls
            // Starts the zoomed pager at the tapped image, so a tap on index 2 inline opens the
            // third image full screen.
            scrollToPosition(position)
            onImageClick = { dialog.dismiss() }
        })
        dialog.show()
    }
}
