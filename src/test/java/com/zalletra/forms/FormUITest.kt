/*
 * Builds forms from field descriptions with FormUI and checks validation, the loading of select
 * options, the focus events of a date field, and country picking. validateForm returns the failing
 * fields and shows their errors. An asynchronous option loader takes effect only after build is
 * subscribed and the main looper is idled. Each test reaches the field view through viewsAndFields
 * or through the layout's rows.
 */
package com.zalletra.forms

import android.widget.LinearLayout
import android.widget.ListView
import org.robolectric.RuntimeEnvironment
import com.zalletra.Country
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The form engine the check-in, registration and request forms are built on (K1, K6, G5, R2). */
@RunWith(RobolectricTestRunner::class)
class FormUITest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun requiredFieldsFailUntilFilledAndResultsAreTrimmed() {
        val name = FormField(FormFieldType.NAME, "Label_wdaa_form_name", true, null, null)
        val email = FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", false, null, null)
        val ui = FormUI(context, Form(listOf(name, email), "register"))
        // Each row is a LinearLayout whose second child is the input view.
        val nameView = (ui.layout.getChildAt(0) as LinearLayout).getChildAt(1) as TextField
        assertEquals("Label_wdaa_form_name", nameView.hint.toString())

        // The empty required name fails, while the empty optional email passes.
        assertEquals(listOf(name), ui.validateForm().map { it.formField })
        assertTrue(nameView.errorIsVisible)
        nameView.setText("   ")
        // Blank text counts as empty, so three spaces still fail.
        assertEquals(1, ui.validateForm().size)

        nameView.setText("  Ann Lee ")
        assertTrue(ui.validateForm().isEmpty())
        assertFalse(nameView.errorIsVisible)
        // The result is trimmed: the value padded with two leading spaces and one trailing space
        // comes back without them.
        assertEquals("Ann Lee", (ui.viewsAndFields.first { it.formField == name }.fieldView as TextField).result)
    }

    @Test
    fun selectLoaderReplacesOptionsWhileTheFormIsBuilt() {
        val room = FormField(FormFieldType.SELECT(listOf("loading"), Single.just(listOf("Garden", "Sea view"))), "room", true, null, null)
        val ui = FormUI(context, Form(listOf(room), "ok"))
        val select = ui.viewsAndFields[0].fieldView as SelectField
        val subscription = ui.build().subscribe()
        // The loader's Single replaces the placeholder option only once its result is delivered on
        // the main looper.
        ShadowLooper.idleMainLooper()
        assertEquals(2, select.spinner.adapter.count)
        // With nothing picked, the result is the first loaded option.
        assertEquals("Garden", select.result)
        select.setValue("Sea view") // a value of the loaded options
        assertEquals("Sea view", select.result)
        subscription.dispose()
    }

    @Test
    fun aDateFieldEmitsWhenTheGuestComesBackToIt() {
        val date = FormField(FormFieldType.DATE, "Label_wdaa_form_date", true, null, null)
        val ui = FormUI(context, Form(listOf(date), "ok"))
        val field = ui.viewsAndFields[0].fieldView as DateField
        val changes = field.observable.test()
        ui.validateForm() // the empty date shows its error
        field.requestFocus()
        // Returning focus emits the field itself, exactly once.
        changes.assertValue(field)
        changes.dispose()
    }

    @Test
    fun countryIsValidOnlyWhenPickedFromTheList() {
        val country = FormField(FormFieldType.COUNTRY, "Label_wdaa_country", true, null, null)
        val ui = FormUI(context, Form(listOf(country), "ok"))
        val field = ui.viewsAndFields[0].fieldView as CountryField
        val subscription = ui.build().subscribe()
        field.setText("Portugal")
        // Text typed without a pick from the list does not validate.
        assertEquals(1, ui.validateForm().size)

        val list = ListView(context).apply { adapter = field.adapter }
        // The ListView wraps the field's adapter only to find the position of the entry with code
        // PT.
        val portugal = (0 until list.count).first { (list.getItemAtPosition(it) as Country).code == "PT" }
        field.onItemClickListener.onItemClick(list, field, portugal, 0)
        assertTrue(ui.validateForm().isEmpty())
        assertEquals("PT", field.countryResult?.code)
        subscription.dispose()
    }
}
