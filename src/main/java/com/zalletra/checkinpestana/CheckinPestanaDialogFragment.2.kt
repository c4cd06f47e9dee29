package com.zalletra.checkinpestana

import com.zalletra.checkinnonius.R
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType

/**
 * Builds the same text field as LoginFormPestana's membership field, with the label and
 * requirement overridable.
 */
fun membershipNumberOrEmail(
    required: Boolean = true,
    label: String = "member_ship_number_or_email",
    initialValue: String? = null
) =
    FormField(
            type = FormFieldType.TEXT,
            required = required,
            labelCode = label,
            initialValue = initialValue,
            iconRes = R.drawable.ic_field_name)
