/*
 * Builds a hotel check-in form from a guest's saved data and turns the filled-in form back into
 * that data. Each FormField is seeded from existingData's guest, and the field list goes to a
 * lazily created Form and FormUI, whose layout is exposed through ui. Both validate and result go
 * through that single FormUI: validate asks it for failing fields, and result reads each field's
 * view back out of viewsAndFields. result then copies the answers into a new PesCheckinFieldsData.
 */
package com.zalletra.checkinpestana

import android.app.Activity
import com.renleren.common.utils.CodeUtils
import com.zalletra.app.t
import com.zalletra.checkinpestana.pestana.Address
import com.zalletra.checkinpestana.pestana.Guest
import com.zalletra.checkinpestana.pestana.Identity
import com.zalletra.checkinpestana.pestana.Nationality
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.checkinpestana.pestana.Type
import com.zalletra.common.R
import com.zalletra.forms.CountryField
import com.zalletra.forms.DateField
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.forms.FormFieldWithViews
import com.zalletra.forms.FormUI
import com.zalletra.forms.SelectField
import com.zalletra.forms.TextField
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.ZoneId
import java.util.Locale

class CheckinForm(activity: Activity, val existingData: PesCheckinFieldsData) {

    /**
     * Construction fails with IllegalArgumentException when existingData has no guest, so every
     * field initializer below can dereference guest without null checks.
     */
    val guest: Guest = existingData.guest ?: throw IllegalArgumentException("Guest is null")

    val firstName = FormField(FormFieldType.NAME, "Label_wdaa_first_name", true, null, guest.firstname, R.drawable.ic_field_name)
    // Falls back to the reservation's last name when the guest's one is blank
    val lastName = FormField(FormFieldType.NAME, "Label_wdaa_last_name", true, null, guest.lastname?.trim()?.takeIf { it.isNotEmpty() } ?: existingData.lastName, R.drawable.ic_field_name)
    /**
     * Reads the phone through existingData.guest, which the guest property has already checked as
     * non-null, so this is the same guest's phone.
     */
    val phone = FormField(FormFieldType.PHONE, "Label_wdaa_form_phone_number", true, null, existingData.guest?.phone, R.drawable.ic_field_phone)
    val membership = FormField(FormFieldType.TEXT, "membership_label", false, null, guest.membershipnumber, R.drawable.ic_field_general)

    /**
     * Birthday and the identity number, issuer and expiry fields start empty; of the identity
     * data, only nationality is prefilled.
     */
    val birthday = FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", true, null, null, R.drawable.ic_field_birth)
    /**
     * Treats the stored nationality name as an ISO country code and shows its display name in the
     * default locale, so "PT" appears as "Portugal" on an English device.
     */
    val nationality = FormField(FormFieldType.COUNTRY, "Label_wdaa_form_nationality", true, null, guest.identity?.nationality?.name?.let { iso -> Locale(iso, iso).getDisplayCountry(Locale.getDefault()) }, R.drawable.ic_field_country)
    /**
     * Offers one option per Type value, wrapped in IdentityTypeUI; result casts the chosen option
     * back to IdentityTypeUI to get the enum name.
     */
    val identityType = FormField(FormFieldType.SELECT(Type.values().map { IdentityTypeUI(it) }), "identity_type")
    val identityNumber = FormField(FormFieldType.NUMBER, "identity_number", true, null, null, R.drawable.ic_field_general)
    val identityIssuer = FormField(FormFieldType.TEXT, "identity_issuer", true, null, null, R.drawable.ic_field_general)
    val identityExpiration = FormField(FormFieldType.ANY_DATE, "identity_expiration_date", true, null, null, R.drawable.ic_field_general)

    /**
     * The address fields use drawables from the checkinnonius module; postal, city and country
     * pass a null label and put their translated text in the hint slot instead.
     */
    val address = FormField(FormFieldType.TEXT, "Label_wdaa_address", false, t("address_label_hint"), guest.address.addressline, com.zalletra.checkinnonius.R.drawable.ic_field_address)
    val postal = FormField(FormFieldType.TEXT, null, false, t("postal_label"), guest.address.postalcode, com.zalletra.checkinnonius.R.drawable.ic_field_address)
    val city = FormField(FormFieldType.TEXT, null, false, t("Label_wdaa_city"), guest.address.city, com.zalletra.checkinnonius.R.drawable.ic_field_address)
    val country = FormField(FormFieldType.COUNTRY, null, true, t("Label_wdaa_country"), guest.address.countrycode, com.zalletra.checkinnonius.R.drawable.ic_field_address)

    val observations = FormField(FormFieldType.LONG_TEXT, t("label_observations"), false, null, null, R.drawable.ic_field_general)

    /**
     * This order is the order handed to Form; result looks each field up by equality, not by
     * position, so reordering the list is harmless there.
     */
    val fields = listOf(firstName, lastName, phone, membership, birthday, nationality, identityType, identityNumber, identityIssuer, identityExpiration, address, postal, city, country, observations)

    val form by lazy {
        Form(fields, t("checkin_label"))
    }

    /**
     * Keeps the constructor's activity for the FormUI, which is created once, on first access
     * through ui, validate or result.
     */
    val formUI by lazy { FormUI(activity, form) }

    /**
     * Building the UI is deferred until first use. The pair holds the layout and the completable
     * returned by build(), and build() runs before layout is read.
     */
    val ui by lazy {
        val completable = formUI.build()
        val layout = formUI.layout
        layout to completable
    }

    /**
     * Returns the fields that fail validation, so an empty list means the form can be submitted; a
     * single toast is shown whenever anything fails.
     */
    fun validate(): List<FormFieldWithViews> {
        val errors = formUI.validateForm()
        if (errors.isNotEmpty()) {
            CodeUtils.toast(t("validate_checkin_msg"))
        }
        return errors
    }

    fun result(): PesCheckinFieldsData {
        // Each lookup pairs a FormField with its view by equality and safe-casts it to the
        // expected view type, giving null if the view is missing or of another type; observations
        // may stay null.
        val observationsText = (formUI.viewsAndFields.find { it.formField == observations }?.fieldView as? TextField)?.result
        val reservationData: Reservation = existingData.reservationData ?: error("existingData.reservationData is null!")

        // Required text answers throw IllegalArgumentException when null, while phone and
        // membership below stay nullable.
        val firstname = (formUI.viewsAndFields.find { it.formField == firstName }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("First Name is null!")
        val lastname = (formUI.viewsAndFields.find { it.formField == lastName }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Last Name is null!")
        val phoneNumber = (formUI.viewsAndFields.find { it.formField == phone }?.fieldView as? TextField)?.result
        val membershipNumber = (formUI.viewsAndFields.find { it.formField == membership }?.fieldView as? TextField)?.result

        // The arguments are the address line, postal code, city and country code, and each one
        // throws when its view yields null.
        val guestAddress = Address(
            (formUI.viewsAndFields.find { it.formField == address }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Address is null!"),
            (formUI.viewsAndFields.find { it.formField == postal }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Postal Address is null!"),
            (formUI.viewsAndFields.find { it.formField == city }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Address City is null!"),
            (formUI.viewsAndFields.find { it.formField == country }?.fieldView as? CountryField)?.countryResult?.code ?: throw IllegalArgumentException("Address Country is null!"))

        // Both dates turn the calendar's time into a LocalDate in the system zone and store its
        // ISO text, e.g. "1990-03-15"; Nationality.valueOf throws if the country code is not an
        // enum name.
        val identity = Identity(
            ((formUI.viewsAndFields.find { it.formField == identityType }?.fieldView as? SelectField)?.result as IdentityTypeUI).type.name,
            (formUI.viewsAndFields.find { it.formField == identityNumber }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Identity Number is null!"),
            (formUI.viewsAndFields.find { it.formField == identityIssuer }?.fieldView as? TextField)?.result ?: throw IllegalArgumentException("Identity Issuer is null!"),
            (formUI.viewsAndFields.find { it.formField == identityExpiration }?.fieldView as? DateField)?.calendar?.time?.let { DateTimeUtils.toInstant(it).atZone(ZoneId.systemDefault()).toLocalDate() }?.toString() ?: throw IllegalArgumentException("Identity Expiry Date is null!"),
            Nationality.valueOf((formUI.viewsAndFields.find { it.formField == nationality }?.fieldView as? CountryField)?.countryResult?.code ?: throw IllegalArgumentException("Nationality is null!")),
            (formUI.viewsAndFields.find { it.formField == birthday }?.fieldView as? DateField)?.calendar?.time?.let { DateTimeUtils.toInstant(it).atZone(ZoneId.systemDefault()).toLocalDate() }?.toString() ?: throw IllegalArgumentException("Birthday is null!")
        )

        // Only the guest inside reservationData and the comments are replaced. The guest is copied
        // from the guest property, so its fields that are not on the form carry over unchanged.
        return existingData.copy(
            reservationData = reservationData.copy(
                guest = guest.copy(
                    firstname = firstname,
                    lastname = lastname,
                    address = guestAddress,
                    membershipnumber = membershipNumber,
                    phone = phoneNumber,
                    identity = identity
                )
            ),
            comments = observationsText
        )
    }
}
