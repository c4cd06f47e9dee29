/*
 * Builds a check-in sign-in form that asks for a last name plus either a reservation number or a
 * room number. `authenticateWithRoom` picks which second field is shown. The `Form`, its `FormUI`
 * and the built layout are each created lazily on first access, and all three share the same three
 * `FormField` instances. `result` finds each field's view in `formUI` by matching those instances
 * and reads its text.
 */
package com.zalletra.checkinnonius

import android.content.Context
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class ReservationForm(
    context: Context,
    existingData: CheckinFieldsData? = null,
    authenticateWithRoom: Boolean = false
) {

    /**
     * `existingData` pre-fills each field, so a field starts empty when `existingData` is null.
     */
    val lastName = FormField(
        FormFieldType.NAME, "Label_wdaa_last_name", true, null, existingData?.lastName,
        com.zalletra.common.R.drawable.ic_field_name
    )

    val reservation = FormField(
        FormFieldType.TEXT, "reservation_number", true, null, existingData?.reservation,
        com.zalletra.common.R.drawable.ic_field_general
    )

    val roomNumber = FormField(
        FormFieldType.ROOM_NUMBER, "Label_wdaa_form_room_number", true, null, existingData?.roomNumber,
        com.zalletra.common.R.drawable.ic_field_key
    )

    val form: Form by lazy {
        // Only two of the three fields go into the form, so the field left out has no view to
        // match.
        Form(listOf(lastName, if (authenticateWithRoom) roomNumber else reservation), t("label_wdaa_continue"))
    }

    val formUI: FormUI by lazy { FormUI(context, form) }

    /**
     * `build()` runs only once because of `lazy`, so repeated reads of `ui` return the same layout
     * and `Completable`.
     */
    val ui: Pair<LinearLayout, Completable> by lazy {
        val completable = formUI.build()
        formUI.layout to completable
    }

    /**
     * Each value falls back to "" when no view matches its field or the view is not a `TextField`,
     * so the field left out of the form reads as "".
     */
    fun result(): ReservationFormResult = with(formUI) {
        ReservationFormResult(
            (viewsAndFields.firstOrNull { it.formField == lastName }?.fieldView as? TextField)?.result ?: "",
            (viewsAndFields.firstOrNull { it.formField == reservation }?.fieldView as? TextField)?.result ?: "",
            (viewsAndFields.firstOrNull { it.formField == roomNumber }?.fieldView as? TextField)?.result ?: ""
        )
    }
}
