/*
 * Gathers factory functions that build ready-made FormField values for common inputs. Each one
 * passes a label code, a field type and a drawable resource to FormField's secondary constructor,
 * which translates the code and keeps it as the tag. Unless a caller overrides them, fields are
 * required and start with no initial value.
 */
package com.zalletra.forms

import com.zalletra.common.R

object BasicFields {
    fun name(required: Boolean = true, initialData: String? = null): FormField =
        FormField(FormFieldType.NAME, "Label_wdaa_form_name", required, initialValue = initialData, iconRes = R.drawable.ic_field_name)

    /**
     * firstName, lastName and name differ only in their default label code. All three share the
     * NAME type and icon, so passing the same label gives equal FormField values.
     */
    fun firstName(required: Boolean = true, label: String = "Label_wdaa_first_name", initialData: String? = null): FormField =
        FormField(FormFieldType.NAME, label, required, initialValue = initialData, iconRes = R.drawable.ic_field_name)

    fun lastName(required: Boolean = true, label: String = "Label_wdaa_last_name", initialData: String? = null): FormField =
        FormField(FormFieldType.NAME, label, required, initialValue = initialData, iconRes = R.drawable.ic_field_name)

    fun reservation(required: Boolean = true, label: String = "reservation_number", initialData: String? = null): FormField =
        FormField(FormFieldType.TEXT, label, required, initialValue = initialData, iconRes = R.drawable.ic_field_general)


    /**
     * Takes no arguments, so the field is always required, starts empty and uses a fixed label
     * code.
     */
    fun birthDate(): FormField =
        FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", iconRes = R.drawable.ic_field_birth)


    fun email(required: Boolean = true, initialData: String? = null): FormField =
        FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required, initialValue = initialData, iconRes = R.drawable.ic_field_email)

    fun phone(required: Boolean = true, label: String = "Label_wdaa_form_phone_number", initialData: String? = null): FormField =
        FormField(FormFieldType.PHONE, label, required, initialValue = initialData, iconRes = R.drawable.ic_field_phone)

    fun roomNumber(required: Boolean = true, label: String = "Label_wdaa_form_room_number", initialData: String? = null): FormField =
        FormField(FormFieldType.ROOM_NUMBER, label, required, initialValue = initialData, iconRes = R.drawable.ic_field_key)

    /**
     * Uses the same default label code as roomNumber but is typed NUMBER instead of ROOM_NUMBER.
     */
    fun numericRoomNumber(required: Boolean = true, label: String = "Label_wdaa_form_room_number", initialData: String? = null): FormField =
        FormField(FormFieldType.NUMBER, label, required, initialValue = initialData, iconRes = R.drawable.ic_field_key)
}
