/*
 * Shows a dialog that asks for a numeric pin, or offers a default, and then switches the app to
 * another application ID. The positive button sends a digits-only pin to API.getPin, and
 * ChangeEntityWithPinContinuation handles the result. The neutral button passes BuildConfig.APPID
 * straight to changeEntityWithAppId. That method resets stored data through
 * BaseApp.clearAndSetNewPin and then posts ChangeEntityWithAppIdRunnable on the main thread.
 */
package com.zalletra

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.app.BaseApp
import com.zalletra.services.API
import java.sql.SQLException
import kotlin.math.roundToInt

object Pin {

	private val TAG = Pin::class.java.simpleName

	/**
	 * Show a pin input dialog
	 */
	@JvmStatic
	fun showPinDialog(context: Context) {
		val layout = FrameLayout(context)
		layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

		val changePin = EditText(context)
		changePin.inputType = InputType.TYPE_CLASS_NUMBER
		// Posting waits until the view is attached, so the focus request and the fake down/up
		// touch at (0,0) can open the soft keyboard.
		changePin.post {
			changePin.requestFocus()
			changePin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0f, 0f, 0))
			changePin.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0f, 0f, 0))

		}
		// Converts 200 dp to pixels, for example 400 px at density 2.0.
		val params = FrameLayout.LayoutParams((200 * ImageUtils.getDensity()).roundToInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
		params.gravity = Gravity.CENTER
		changePin.layoutParams = params
		layout.addView(changePin)

		val builder = AlertDialog.Builder(context)
		builder.setTitle("Enter Pin")
		builder.setView(layout)
		builder.setPositiveButton(android.R.string.yes) { _, _ ->
			val text = changePin.text.toString()
			Log.d(TAG, "New pin entered")
			// Empty or non-digit input is ignored, but the dialog still closes.
			if (text.isNotEmpty() && text.all { it.isDigit() }) {
				changeEntityWithPin(text, context)
				hideKeyboard(changePin, context)
			}
		}
		// Skips the pin lookup and switches straight to the build's own application ID.
		builder.setNeutralButton("Default") { _, _ ->
			changeEntityWithAppId(BuildConfig.APPID, context)
			hideKeyboard(changePin, context)
		}
		builder.create().show()
	}

	private fun changeEntityWithPin(pin: String, context: Context) {
		// A failed lookup gets no handler here, so nothing changes.
		API.getPin(pin).onSuccess(ChangeEntityWithPinContinuation(context))
	}


	/**
	 * Clears and sets a new Application ID
	 */
	fun changeEntityWithAppId(applicationId: Int, context: Context) {
		Log.d(TAG, "Got new ID: $applicationId")
		try {
			BaseApp.clearAndSetNewPin(applicationId)
		} catch (e: SQLException) {
			// A database failure is only logged, and the runnable below is still posted.
			Log.w(TAG, e)
		}

		// The main looper means the runnable runs on the UI thread, whatever thread called this
		// method.
		Handler(Looper.getMainLooper()).post(ChangeEntityWithAppIdRunnable(context))

	}

	/**
	 * Hides the keyboard for the dialog
	 */
	private fun hideKeyboard(view: EditText, context: Context) {
		// Any failure, such as a null service or a failed cast, is logged and ignored.
		try {
			(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
		} catch (e: Exception) {
			Log.d(TAG, "Cant close keyboard")
		}
	}
}
