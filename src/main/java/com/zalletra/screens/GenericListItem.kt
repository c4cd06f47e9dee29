/*
 * A compound view for one list entry, made of a title, body text, link, image gallery and booking
 * button, all inflated from one layout. Each setter looks up its child view by id and either fills
 * and shows it or hides it, depending on whether a value was given. The setters are independent
 * and can be called in any order after construction.
 */
package com.zalletra.screens

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.emoji.widget.EmojiAppCompatTextView
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.ViewUtils
import com.renleren.common.widgets.GalleryPlus
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.BaseApp
import com.zalletra.requests.BookingUiHelper
import pt.beware.RouteCore.Requestable

class GenericListItem @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating with attachToRoot set to true makes the layout's views children of this
        // LinearLayout, which every later findViewById lookup depends on.
        LayoutInflater.from(context).inflate(R.layout.generic_list_item, this, true)

        orientation = VERTICAL

        with(BaseApp.theme()) {
            setupTitle(findViewById<TextView>(R.id.title))
            findViewById<TextView>(R.id.url_view).setTextColor(AppObservables.getCurrentTheme().mainTextColor)
        }

        setBackgroundColor(Color.WHITE)

        findViewById<GalleryPlus>(R.id.gallery_view).galleryView.scaleUp()
    }

    fun setTitle(title: String?) {
        ViewUtils.setVisibleText(findViewById<TextView>(R.id.title), title)
    }

    fun setText(text: String?, linkClickListener: ((String) -> Unit)? = null) {
        // Null, empty or whitespace-only text hides the view. Otherwise the view is made visible
        // again, because an earlier call may have hidden it.
        if (text.isNullOrBlank()) {
            findViewById<EmojiAppCompatTextView>(R.id.text).setGone(true)
        } else {
            findViewById<EmojiAppCompatTextView>(R.id.text).visibility = View.VISIBLE
            BaseApp.theme().setupBodyWithLinks(findViewById<EmojiAppCompatTextView>(R.id.text), text, linkClickListener)
        }
    }

    fun setUrl(url: String?) {
        ViewUtils.setUrlOrHideView(findViewById<TextView>(R.id.url_view), url)
    }

    /**
     * A single image becomes a one-element list, while null stays null, so setImages then hides
     * the gallery.
     */
    fun setImage(image: String?) = setImages(image?.let { listOf(it) })

    fun setImages(images: List<String>?) {
        if (!images.isNullOrEmpty()) {
            findViewById<GalleryPlus>(R.id.gallery_view)
                    .setupWithZoomForUrls(images, context as Activity)
            findViewById<GalleryPlus>(R.id.gallery_view).visibility = View.VISIBLE
        } else {
            findViewById<GalleryPlus>(R.id.gallery_view).setGone(true)
        }
    }

    /**
     * The button is styled, shown and then wired. Nothing here hides it again, so it stays visible
     * once set.
     */
    fun setBookable(content: Requestable, label: String) {
        BaseApp.theme().setColorsOnButtonOverWhite(findViewById<Button>(R.id.book_btn))
        findViewById<Button>(R.id.book_btn).visibility = View.VISIBLE
        BookingUiHelper(context).initBookingButton(findViewById<Button>(R.id.book_btn), content, label)
    }
}
