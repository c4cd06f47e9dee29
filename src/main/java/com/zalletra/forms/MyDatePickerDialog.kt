package com.zalletra.forms

import android.app.DatePickerDialog
import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

fun createDateFormat(): SimpleDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM) as SimpleDateFormat

/**
 * Picks a date for a [DateField]: the picked day is set on the field, within the range its
 * start and end date fields leave; emits the date once, or completes on cancel.
 */
class MyDatePickerDialog(private val context: Context) {

    fun showFor(field: DateField): ObservableSource<Calendar> = Observable.create { emitter ->
        val current = field.calendar ?: Calendar.getInstance()
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            val picked = Calendar.getInstance().apply { clear(); set(year, month, day) }
            field.calendar = picked
            field.setText(DateField.dateFormat.format(picked.time))
            emitter.onNext(picked)
            emitter.onComplete()
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH))
        val min = field.startDateView?.calendar?.timeInMillis
                ?: if (field.formField.type == FormFieldType.ANY_DATE) null else System.currentTimeMillis()
        min?.let { dialog.datePicker.minDate = it }
        field.endDateView?.calendar?.let { dialog.datePicker.maxDate = it.timeInMillis }
        dialog.setOnCancelListener { emitter.onComplete() }
        emitter.setCancellable { dialog.dismiss() }
        dialog.show()
    }
}
