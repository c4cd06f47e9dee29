/*
 * Base activity for dialog-style screens built on one fixed layout with a title, status message,
 * header icon, swappable custom content area, and positive and cancel buttons. Subclasses drive it
 * through the property setters and button helpers, which look up their views directly, so they
 * only work after onCreate has set the layout. RxJava subscriptions that subclasses add to the
 * shared disposables are cleared when the activity is destroyed.
 */
package com.zalletra.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.renleren.common.extensions.setGone
import com.renleren.common.utils.setVisibleText
import com.zalletra.app.AppObservables
import com.zalletra.app.GlideApp
import com.zalletra.app.t
import com.zalletra.common.R
import io.reactivex.disposables.CompositeDisposable

abstract class ZalleTraDialogActivity : AppCompatActivity() {

	/**
	 * Also writes the title into the layout's own title view, since the window title bar is turned
	 * off in onCreate.
	 */
	override fun setTitle(title: CharSequence?) {
		super.setTitle(title)
		findViewById<TextView>(R.id.title_tv).setVisibleText(title)
	}

	/**
	 * The backing field only stores the last value; the setter pushes each assignment straight
	 * into the status view.
	 */
	var message: CharSequence? = null
		set(value) {
			field = value
			findViewById<AppCompatTextView>(R.id.status_tv).setVisibleText(value)
		}

	var iconUrl: String? = null
		set(value) {
			field = value
			GlideApp.with(this).load(value).into(findViewById<ImageView>(R.id.header_icon))
		}

	@DrawableRes var iconRes: Int? = null
		set(value) {
			field = value
			// A null resource becomes 0, which clears any image shown before.
			findViewById<ImageView>(R.id.header_icon).setImageResource(value ?: 0)
		}

	val disposables = CompositeDisposable()

	fun clearCustomContent() {
		findViewById<FrameLayout>(R.id.custom_content).removeAllViews()
	}

	/**
	 * Existing children are removed first, so the container holds at most one custom view.
	 */
	fun setCustomContent(view: View) {
		findViewById<FrameLayout>(R.id.custom_content).removeAllViews()
		findViewById<FrameLayout>(R.id.custom_content).addView(view)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Window features must be requested before the content view is set, so this comes ahead of
		// super.onCreate and setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
		// Touches outside the dialog do not close it; it closes only through the buttons or code.
		setFinishOnTouchOutside(false)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.checkin_popup)
		findViewById<ImageView>(R.id.header_icon).background.setColorFilter(AppObservables.getCurrentTheme()
				                                                                    .getColorOverWhite(),
		                                                                    PorterDuff.Mode.SRC_ATOP)
		findViewById<TextView>(R.id.title_tv).typeface =
				ResourcesCompat.getFont(findViewById<TextView>(R.id.title_tv).context, R.font.opensansbold)
		findViewById<Button>(R.id.cancel_btn).text = t("Label_wdaa_cancel")
	}

	override fun onDestroy() {
		super.onDestroy()
		// Clearing disposes every subscription added so far, while the container stays usable.
		disposables.clear()
	}

	val positiveBtn get() = findViewById<Button>(R.id.positive_btn)

	fun hidePositiveButton() {
		findViewById<Button>(R.id.positive_btn).setGone(true)
	}

	fun showPositiveButton(title: String, onClick: (View) -> Unit): Button {
		return findViewById<Button>(R.id.positive_btn).apply {
			show(title, onClick)
		}
	}

	/**
	 * Re-enables and shows the button, and replaces any earlier click listener.
	 */
	fun Button.show(title: String, onClick: (View) -> Unit) {
		isEnabled = true
		visibility = View.VISIBLE
		text = title
		setOnClickListener { onClick(it) }
	}

	fun showCancel(onClick: () -> Unit) {
		findViewById<Button>(R.id.cancel_btn).apply {
			isEnabled = true
			visibility = View.VISIBLE
			setOnClickListener {
				// The caller's callback runs before the cancelled result is set and the activity
				// finishes.
				onClick(); setResult(Activity.RESULT_CANCELED); finish()
			}
		}
	}

	fun showCancel() {
		findViewById<Button>(R.id.cancel_btn).apply {
			isEnabled = true
			visibility = View.VISIBLE
			setOnClickListener {
				setResult(Activity.RESULT_CANCELED); finish()
			}
		}
	}

}
