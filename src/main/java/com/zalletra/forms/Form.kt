/*
 * Holds a form's definition, the pairing of each field with its editing view, and the contract
 * that FormUI drives for validation and live updates.
 */
package com.zalletra.forms

import android.view.View
import io.reactivex.Observable

data class Form(val fields: List<FormField>, val submitLabel: String)

/** A form's field and the view that edits it. */
class FormFieldWithViews(val formField: FormField, val fieldView: View?)

/**
 * FormUI uses isValid and errorIsVisible to show errors and merges every observable while the form
 * is built.
 */
interface FormFieldInterface<T> {
    val formField: FormField
    var errorIsVisible: Boolean
    fun isValid(): Boolean
    val result: T
    val observable: Observable<out FormFieldInterface<T>>
    fun setValue(value: Any)
}
