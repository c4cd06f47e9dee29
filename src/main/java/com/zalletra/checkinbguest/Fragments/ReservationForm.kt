/*
 * Builds a two-field form for last name and reservation number, prefilling each field from the
 * optional check-in data, and reads back what was typed. The form, its FormUI and the
 * layout/Completable pair are built lazily in a chain, so the first access to ui builds Form, then
 * FormUI, then calls build(). result() finds each field's view in formUI.viewsAndFields by
 * matching the FormField instances held in this class.
 */
package com.zalletra.checkinbguest.Fragments

import android.app.Activity
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.checkinnonius.CheckinFieldsData
import com.zalletra.checkinnonius.ReservationFormResult
import com.zalletra.common.R
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class ReservationForm(activity: Activity, existingData: CheckinFieldsData? = null) {

    val lastName = FormField(
        FormFieldType.NAME,
        "Label_wdaa_last_name",
        true,
        null,
        existingData?.lastName,
        R.drawable.ic_field_name
    )

    val reservation = FormField(
        FormFieldType.TEXT,
        "reservation_number",
        true,
        null,
        existingData?.reservation,
        R.drawable.ic_field_general
    )

    val form: Form by lazy {
        Form(listOf(lastName, reservation), t("label_wdaa_continue"))
    }

    val formUI: FormUI by lazy { FormUI(activity, form) }

    /**
     * The lazy caches the pair, so build() runs once however often ui is read, and the Completable
     * from that one build is handed out beside the layout.
     */
    val ui: Pair<LinearLayout, Completable> by lazy {
        val completable = formUI.build()
        formUI.layout to completable
    }

    fun result(): ReservationFormResult {
        // Only text field views yield a result; anything else counts as empty
        val lastNameStr = (formUI.viewsAndFields.find { it.formField == lastName }?.fieldView as? TextField)?.result ?: ""
        val reservationStr = (formUI.viewsAndFields.find { it.formField == reservation }?.fieldView as? TextField)?.result ?: ""

        return ReservationFormResult(lastNameStr, reservationStr)
    }

}
