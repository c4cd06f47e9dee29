/*
 * Turns a Form into a vertical LinearLayout of rows, each an icon TextView followed by a field
 * view chosen by the field's type. The first START_DATE and END_DATE fields are linked to each
 * other. build keeps all field observables subscribed, and validateForm flags invalid fields.
 */
package com.zalletra.forms

import android.content.Context
import android.text.InputType.*
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.ImageUtils
import io.reactivex.Completable
import io.reactivex.Observable
import kotlin.math.roundToInt

/**
 * Lays out a [Form] as a vertical list of rows, one per field: child 0 the field's icon, child 1
 * the view that edits it.
 */
class FormUI(private val context: Context, val form: Form) {

    /**
     * Empty until the init block adds one row per field.
     */
    val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /**
     * Declared after layout, so its views are created before init runs and can be linked and added
     * there.
     */
    val viewsAndFields: List<FormFieldWithViews> = form.fields.map { FormFieldWithViews(it, createView(it)) }

    init {
        // Links only the first start and first end date fields, letting each one's picker bound
        // the other; further date fields stay unlinked.
        val dates = viewsAndFields.mapNotNull { it.fieldView as? DateField }
        val start = dates.firstOrNull { it.formField.type == FormFieldType.START_DATE }
        val end = dates.firstOrNull { it.formField.type == FormFieldType.END_DATE }
        start?.endDateView = end
        end?.startDateView = start
        val padding = (5 * ImageUtils.getDensity()).roundToInt()
        // The label becomes the hint only when a TextView-based field has none of its own.
        viewsAndFields.forEach { (it.fieldView as? TextView)?.apply { if (hint == null) hint = it.formField.label } }
        viewsAndFields.forEach { item ->
            val icon = TextView(context)
            // A field without an icon still gets an empty TextView, which keeps its view in the
            // row's second position.
            item.formField.icon?.placeOn(icon, CompoundPlacement.LEFT)
            layout.addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, padding, 0, padding)
                addView(icon)
                addView(item.fieldView)
            })
        }
    }

    private fun createView(field: FormField): View = when (val type = field.type) {
        FormFieldType.DATE, FormFieldType.ANY_DATE, FormFieldType.START_DATE, FormFieldType.END_DATE -> DateField(context, field)
        FormFieldType.COUNTRY -> CountryField(context, field)
        is FormFieldType.SELECT -> SelectField.create(context, field).apply {
            // Width 0 with weight 1 makes the select fill the rest of the row.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        }
        is FormFieldType.QUANTITY -> TextField(context, field, TYPE_CLASS_NUMBER, maxChars = type.max.toString().length)
        FormFieldType.NAME -> TextField(context, field, TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PERSON_NAME or TYPE_TEXT_FLAG_CAP_WORDS)
        FormFieldType.EMAIL -> TextField(context, field, TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        FormFieldType.PHONE -> TextField(context, field, TYPE_CLASS_PHONE)
        FormFieldType.PASSWORD -> TextField(context, field, TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD)
        FormFieldType.NUMBER, FormFieldType.RATING, FormFieldType.CC_EXPIRATION -> TextField(context, field, TYPE_CLASS_NUMBER)
        FormFieldType.ROOM_NUMBER, FormFieldType.RESERVATION -> TextField(context, field, TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_CAP_CHARACTERS)
        FormFieldType.URL -> TextField(context, field, TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_URI)
        FormFieldType.TIME -> TextField(context, field, TYPE_CLASS_DATETIME or TYPE_DATETIME_VARIATION_TIME)
        // Multi-line text capped at 2048 characters.
        FormFieldType.LONG_TEXT -> TextField(context, field, TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_MULTI_LINE or TYPE_TEXT_FLAG_CAP_SENTENCES, maxChars = 2048)
        else -> TextField(context, field)
    }

    /** Keeps every field's validation and loaders running while subscribed; it never completes. */
    fun build(): Completable = Observable.merge(viewsAndFields.mapNotNull { (it.fieldView as? FormFieldInterface<*>)?.observable })
            .concatWith(Observable.never())
            .ignoreElements()

    /** Shows the error of every invalid field and returns them; empty when the form is valid. */
    fun validateForm(): List<FormFieldWithViews> = viewsAndFields.filter { item ->
        val field = item.fieldView as? FormFieldInterface<*> ?: return@filter false
        // The filter visits every field, so all invalid fields show their errors rather than only
        // the first; views without FormFieldInterface count as valid.
        field.errorIsVisible = !field.isValid()
        field.errorIsVisible
    }
}
