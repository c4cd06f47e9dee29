/*
 * Builds FormField values with one factory per FormFieldType, so a form can be declared as a list
 * of calls without spelling out the type and every setting. Each factory passes labelCode,
 * required, hint, initialValue and iconRes to FormField positionally in that order, so the
 * FormField constructor's parameter order has to stay matched to these calls. The defaults are the
 * same across factories except for the icon, the password label, and the quantity bounds and
 * initial value. Fields start as required with no hint, and most start with a null initial value.
 */
package com.zalletra.forms

import com.zalletra.common.R

/**
 * Only the name factory defaults to ic_field_name. roomNumberField and passwordField share
 * ic_field_key, email, country and quantity have their own drawables, and the other types fall
 * back to ic_field_general.
 */
fun nameField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_name) = FormField(FormFieldType.NAME, labelCode, required, hint, initialValue, iconRes)

fun roomNumberField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_key) = FormField(FormFieldType.ROOM_NUMBER, labelCode, required, hint, initialValue, iconRes)

fun phoneField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.PHONE, labelCode, required, hint, initialValue, iconRes)

fun emailField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_email) = FormField(FormFieldType.EMAIL, labelCode, required, hint, initialValue, iconRes)

fun urlField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.URL, labelCode, required, hint, initialValue, iconRes)

fun countryField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_country) = FormField(FormFieldType.COUNTRY, labelCode, required, hint, initialValue, iconRes)

/**
 * dateField, anyDateField, startDateField and endDateField take identical arguments and differ
 * only in the FormFieldType they attach, so any difference between them lies in how that type is
 * handled.
 */
fun dateField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.DATE, labelCode, required, hint, initialValue, iconRes)

fun anyDateField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.ANY_DATE, labelCode, required, hint, initialValue, iconRes)

fun startDateField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.START_DATE, labelCode, required, hint, initialValue, iconRes)

fun endDateField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.END_DATE, labelCode, required, hint, initialValue, iconRes)

fun timeField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.TIME, labelCode, required, hint, initialValue, iconRes)

fun ratingField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.RATING, labelCode, required, hint, initialValue, iconRes)

fun numberField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.NUMBER, labelCode, required, hint, initialValue, iconRes)

fun textField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.TEXT, labelCode, required, hint, initialValue, iconRes)

fun longTextField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.LONG_TEXT, labelCode, required, hint, initialValue, iconRes)

/**
 * min and max travel inside FormFieldType.QUANTITY rather than as FormField arguments.
 * initialValue is a non-null String that defaults to min as text, so min = 1 gives "1". Here
 * iconRes comes before min, max and initialValue, so positional calls written for the other
 * factories do not line up with this one.
 */
fun quantityField(labelCode: String?, required: Boolean = true, hint: String? = null, iconRes: Int? = R.drawable.ic_field_quantity, min: Int = 0, max: Int = 99, initialValue: String = min.toString()) = FormField(FormFieldType.QUANTITY(min, max), labelCode, required, hint, initialValue, iconRes)

fun ccExpirationField(labelCode: String?, required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) = FormField(FormFieldType.CC_EXPIRATION, labelCode, required, hint, initialValue, iconRes)

/**
 * Unlike the other factories, labelCode has a default, "form_password", so passwordField() can be
 * called with no arguments.
 */
fun passwordField(labelCode: String? = "form_password", required: Boolean = true, hint: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_key) = FormField(FormFieldType.PASSWORD, labelCode, required, hint, initialValue, iconRes)

/** [options] are the choices offered by the picker; the remaining field settings use the [FormField] defaults. */
fun selectField(labelCode: String?, options: List<Any>) = FormField(FormFieldType.SELECT(options), labelCode)
