/*
 * Builds the two-field login form for membership number or email and for password, prefilled from
 * existingData when it is given. form and formUI are created lazily on first use. ui builds the
 * layout and pairs it with the Completable from FormUI.build, and result reads the entered text
 * back into PestanaLoginCredentials.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.widget.LinearLayout

import com.zalletra.app.t
import com.zalletra.checkinnonius.R
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField

import io.reactivex.Completable

class LoginFormPestana(context: Context, existingData: PestanaLoginCredentials? = null) {

    val membershipOrEmail = FormField(
            type = FormFieldType.TEXT,
            required = true,
            labelCode = "member_ship_number_or_email",
            initialValue = existingData?.emailOrMembershipNumber,
            iconRes = R.drawable.ic_field_name)

    val passwordPestana = FormField(
            type = FormFieldType.PASSWORD,
            required = true,
            labelCode = "form_password",
            initialValue = existingData?.password,
            iconRes = com.zalletra.common.R.drawable.ic_field_key)

    val form: Form by lazy { Form(listOf(membershipOrEmail, passwordPestana), t("label_wdaa_continue")) }

    val formUI by lazy { FormUI(context, form) }
    /**
     * Finds each field's view by its FormField. If the view is missing or is not a TextField, the
     * value falls back to an empty string. Reading formUI here creates it if ui was never read.
     */
    fun result() = PestanaLoginCredentials(
            (formUI.viewsAndFields.find { it.formField == membershipOrEmail }?.fieldView as? TextField)?.result ?: "",
            (formUI.viewsAndFields.find { it.formField == passwordPestana }?.fieldView as? TextField)?.result ?: "")

    /**
     * Lazy, so build runs only once; reading ui again returns the same layout and Completable.
     */
    val ui: Pair<LinearLayout, Completable> by lazy {
        val build = formUI.build()
        Pair(formUI.layout, build)
    }
}
