/*
 * A date-entry text field that opens a date picker instead of the keyboard. Its observable merges
 * the base field's emissions with a completable. Each time the field gains focus, that completable
 * drops focus, hides the keyboard, moves focus to the grandparent container and shows the dialog.
 * The chosen date is held in calendar: clear resets it along with the text, and localDate converts
 * it to a date in the system zone.
 */
package com.zalletra.forms

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.util.Log
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.renleren.common.extensions.debugLog
import com.renleren.common.utils.WeakReferenceHolder
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

@SuppressLint("ViewConstructor")
class DateField(context: Context, override val formField: FormField) : TextField(context, formField, InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE) {

    var calendar: Calendar? = null
    private val dateDialog by lazy { MyDatePickerDialog(context) }

    var startDateView: DateField? by WeakReferenceHolder()
    var endDateView: DateField? by WeakReferenceHolder()



    /**
     * The field's own emissions, while the picker opens on focus for as long as it is subscribed.
     */
    override val observable: Observable<TextField> = super.observable.mergeWith(onFocusOpenPicker())

    /**
     * Only focus gains pass the filter, and throttleFirst keeps the first one in any one-second
     * window, so rapid refocusing opens a single dialog.
     */
    private fun onFocusOpenPicker(): Completable = focusChanges.filter { it }.throttleFirst(1, TimeUnit.SECONDS)
            .doOnError { Log.e(TAG, it.message.orEmpty()) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // drop focus and hide the keyboard so that only the picker is shown
                (this.parent as? ViewGroup)?.isFocusableInTouchMode = true
                this.clearFocus()

                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(this.windowToken, 0)

                // Focus moves two levels up so the field itself does not stay focused once the
                // dialog is showing.
                val container = this.parent.parent as ViewGroup
                container.isFocusableInTouchMode = true
                container.requestFocus()
            }
            .flatMap { dateDialog.showFor(this) }
            .ignoreElements()
            .debugLog("DateField", "onFocus")

    fun clear() {
        // The text and calendar are reset together so the visible value and the stored date agree.
        setText("")
        calendar = null
    }

    val localDate: LocalDate?
        get() {
            // A null calendar gives null. Otherwise the instant is read in the system default
            // zone, so a calendar set to local midnight of a day yields that same day.
            return calendar?.time?.let { DateTimeUtils.toInstant(it).atZone(ZoneId.systemDefault()).toLocalDate() }
        }

    companion object {
        val TAG = DateField::class.java.simpleName

        /**
         * Created once on first access and shared by every DateField instance.
         */
        val dateFormat: SimpleDateFormat by lazy { createDateFormat() }
    }

}
