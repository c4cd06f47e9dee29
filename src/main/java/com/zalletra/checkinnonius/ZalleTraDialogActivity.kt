/*
 * Provides a base popup activity that inflates one fixed layout in onCreate. Subclasses then fill
 * the header icon, title, message, custom area and buttons through setters and helpers. The view
 * accessors at the end of the file look views up by id on every read, so these members work only
 * after setContentView has run.
 */
package com.zalletra.checkinnonius

import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.renleren.common.extensions.setGone
import com.renleren.common.utils.ViewUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.GlideApp
import com.zalletra.app.t

import io.reactivex.disposables.CompositeDisposable

import android.widget.FrameLayout

/**
 * Subclasses inherit the popup window setup and cancel label. Their Rx subscriptions go in
 * disposables so they end with the activity.
 */
@Deprecated("Use to the one on Common, com.zalletra.ui")
abstract class ZalleTraDialogActivity : AppCompatActivity() {


    @DrawableRes
    var iconRes: Int? = null
        set(value) {
            field = value
            // A null value is passed as resource 0, which leaves the header image empty.
            findViewById<ImageView>(R.id.header_icon).setImageResource(value ?: 0)
        }

    var iconUrl: String? = null
        set(value) {
            field = value
            // Glide loads asynchronously into the same header view that iconRes uses.
            GlideApp.with(this)
                .load(value)
                .into(findViewById<ImageView>(R.id.header_icon))
        }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // The window title bar is removed in onCreate, so the title is also written into the
        // layout's own title view.
        ViewUtils.setVisibleText(findViewById<TextView>(R.id.title_tv), title)
    }

    var message: CharSequence? = null
        set(value) {
            field = value
            findViewById<AppCompatTextView>(R.id.status_tv).text = value
        }

    fun setCustomContent(view: View) {
        // Clearing the frame first means only the newest custom view is shown.
        custom_content.removeAllViews()
        custom_content.addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // request a window without the title
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false)

        // The no-title feature is requested above, before any content is set, because Android
        // rejects window features requested after that.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.checkin_popup)

        // The icon background is tinted with the current theme colour, so the layout must give
        // header_icon a background.
        header_icon.background.setColorFilter(AppObservables.currentTheme.colorOverWhite, PorterDuff.Mode.SRC_ATOP)
        title_tv.typeface = ResourcesCompat.getFont(title_tv.context, com.zalletra.common.R.font.opensansbold)

        cancel_btn.text = t("Label_wdaa_cancel")
    }

    val disposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every subscription added so far and leaves the container usable.
        disposables.clear()
    }

    fun hidePositiveButton() {
        positive_btn.setGone(true)
    }

    fun showPositiveButton(title: String, onClick: (View) -> Unit) {
        positive_btn.apply {
            isEnabled = true
            visibility = View.VISIBLE
            this.text = title
            setOnClickListener(onClick)
        }
    }

    /**
     * This member extension lets subclasses apply the same enable, show, label and listener steps
     * to any Button.
     */
    fun Button.show(title: String, onClick: (View) -> Unit) {
        isEnabled = true
        visibility = View.VISIBLE
        this.text = title
        setOnClickListener(onClick)
    }

    fun showCancel(onClick: () -> Unit) {
        cancel_btn.apply {
            isEnabled = true
            visibility = View.VISIBLE
            setOnClickListener {
                // The caller's callback runs first, then RESULT_CANCELED is set and the activity
                // finishes.
                onClick()
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    fun showCancel() {
        cancel_btn.apply {
            isEnabled = true
            visibility = View.VISIBLE
            setOnClickListener {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }
}

/**
 * Nothing is cached here; each read calls findViewById again.
 */
private val ZalleTraDialogActivity.header_icon get() = findViewById<ImageView>(R.id.header_icon)
private val ZalleTraDialogActivity.title_tv get() = findViewById<TextView>(R.id.title_tv)
private val ZalleTraDialogActivity.custom_content get() = findViewById<FrameLayout>(R.id.custom_content)
private val ZalleTraDialogActivity.positive_btn get() = findViewById<Button>(R.id.positive_btn)
private val ZalleTraDialogActivity.cancel_btn get() = findViewById<Button>(R.id.cancel_btn)
