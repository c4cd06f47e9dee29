package com.zalletra.forms

import io.reactivex.Single

sealed class FormFieldType {
    object TEXT : FormFieldType()
    object NAME : FormFieldType()
    object PASSWORD : FormFieldType()
    object PHONE : FormFieldType()
    object EMAIL : FormFieldType()
    object ROOM_NUMBER : FormFieldType()
    object NUMBER : FormFieldType()
    object URL : FormFieldType()
    object LONG_TEXT : FormFieldType()
    object RESERVATION : FormFieldType()
    object COUNTRY : FormFieldType()
    /** A date from today on. */
    object DATE : FormFieldType()
    /** Any date, past ones too (a birthday, a document's expiry). */
    object ANY_DATE : FormFieldType()
    object START_DATE : FormFieldType()
    object END_DATE : FormFieldType()
    object TIME : FormFieldType()
    object RATING : FormFieldType()
    object CC_EXPIRATION : FormFieldType()

    /** A choice among [options]; a [loader] replaces them with the ones it loads. */
    class SELECT(val options: List<Any>, val loader: Single<out List<Any>>? = null) : FormFieldType()

    data class QUANTITY(val min: Int, val max: Int) : FormFieldType()

    class CHECKBOX(val options: List<String>) : FormFieldType()
}
