/*
 * Describes one form input: its type, translated label and hint, required flag, initial value,
 * icon and tag. The secondary constructor does the translating and builds the icon.
 */
package com.zalletra.forms

import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.zalletra.app.t
import com.zalletra.common.R
import kotlin.math.roundToInt

/**
 * In the secondary constructor, a null iconRes gives no icon. Otherwise the icon height is capped
 * at 15dp, for example 30px at density 2.0.
 */
data class FormField(
    val type: FormFieldType,
    val label: String?,
    val required: Boolean = true,
    val hint: String? = null,
    val initialValue: String? = null,
    val icon: Image? = null,
    val tag: String? = null
) {
    /** Takes label and hint codes to be translated and an icon resource; the label code becomes the tag. */
    constructor(type: FormFieldType, labelCode: String?, required: Boolean = true, hintCode: String? = null, initialValue: String? = null, iconRes: Int? = R.drawable.ic_field_general) : this(
            type,
            labelCode?.t(),
            required,
            hintCode?.t(),
            initialValue,
            icon = iconRes?.let { Image.res(iconRes).apply { maxHeight = (15 * ImageUtils.getDensity()).roundToInt() } },
            tag = labelCode
    )
}
