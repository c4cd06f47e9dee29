/*
 * Defines a registration form with required name, email and phone fields and reads back what the
 * user entered. The Form, FormUI, layout and build Completable are all lazy and share one FormUI,
 * so result() reads the same views the layout shows.
 */
package com.zalletra.guestassistant.chat

import android.content.Context
import android.widget.LinearLayout
import com.zalletra.app.t
import com.zalletra.common.R
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormUI
import com.zalletra.forms.TextField
import io.reactivex.Completable

class RegistrationForm(activity: Context) {

  private val name = FormField(FormFieldType.NAME, "Label_wdaa_form_name", true, null, null, R.drawable.ic_field_name)
  private val email = FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", true, null, null, R.drawable.ic_field_email)
  private val phone = FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", true, null, null, R.drawable.ic_field_phone)

  private val form: Form by lazy {
    Form(
      listOf(name, email, phone),
      "register".t()
    )
  }

  val formUI: FormUI by lazy { FormUI(activity, form) }
  val formLayout: LinearLayout by lazy { formUI.layout }
  val formObservable: Completable by lazy { formUI.build() }
  fun result(): RegistrationFormResult {
    return formUI.run {
      // Each value comes from the view whose formField matches this class's field, qualified so
      // the local of the same name isn't meant, and from that view's TextField result; a missing
      // view or a non-TextField view gives "" for name and phone but null for email.
      val name = viewsAndFields.firstOrNull { it.formField == this@RegistrationForm.name }?.fieldView?.let { it as? TextField }?.result.orEmpty()
      val email = viewsAndFields.firstOrNull { it.formField == this@RegistrationForm.email }?.fieldView?.let { it as? TextField }?.result
      val phone = viewsAndFields.firstOrNull { it.formField == this@RegistrationForm.phone }?.fieldView?.let { it as? TextField }?.result.orEmpty()
      RegistrationFormResult(name = name, email = email, phone = phone)
    }
  }
}
