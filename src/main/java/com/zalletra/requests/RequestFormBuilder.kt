/*
 * Builds the request forms the app shows. createForm picks a list of fields for each FormType and
 * wraps it with the submit label in a Form. Every field comes from a small private factory that
 * fixes its FormFieldType, label key, required flag and icon. Some factories also prefill a value
 * from initialUserData. A few factories read runtime state: the build flag, the loaded
 * EntityConfig, and, for UNIWORLD_EXCURSION only, excursion dates fetched through the injected
 * UniworldApi. The order of each list is the order of the fields in the resulting Form.
 */
package com.zalletra.requests

import com.renleren.common.extensions.CFDuration
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.app.IUser
import com.zalletra.app.t
import com.zalletra.common.R as CommonR
import com.zalletra.forms.Form
import com.zalletra.forms.FormField
import com.zalletra.forms.FormFieldType
import com.zalletra.requests.RequestsFormFragment.FormType
import com.zalletra.requests.newRequests.Excursion
import com.zalletra.requests.newRequests.UniworldApi
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Calendar

/**
 * initialUserData is read each time a factory runs, supplying the name, email, phone and room
 * prefills. Every factory is a function rather than a property, so each call constructs a new
 * FormField, and repeated calls such as pax() twice in one form give independent fields.
 */
class RequestFormBuilder(private val initialUserData: IUser) : KoinComponent {
    companion object {
        val TAG = RequestFormBuilder::class.java.simpleName
        /**
         * These getters return constant keys that serve as field labels elsewhere in this class:
         * the adult and child keys label the pax fields of the Uniworld forms. The select-date key
         * is the same string that date() uses as its label.
         */
        val uniworldAdultCode get() = "pax_adult"
        val uniworldChildCode get() = "pax_child"
        val uniworldSelectDateCode get() = "Label_wdaa_form_date"
    }

    /**
     * Koin's inject() resolves lazily on first access. Only uniworldSelectDate reads this
     * property, so building any other form type never resolves UniworldApi.
     */
    private val uniworldApi: UniworldApi by inject()

    /**
     * name and email default to required and start with the user's stored value. CONTACT passes
     * computed required flags instead of the defaults.
     */
    private fun name(required: Boolean = true): FormField = FormField(FormFieldType.NAME, "Label_wdaa_form_name", required, initialValue = initialUserData.name, iconRes = CommonR.drawable.ic_field_name)
    private fun email(required: Boolean = true): FormField = FormField(FormFieldType.EMAIL, "Label_wdaa_form_email", required, initialValue = initialUserData.email, iconRes = CommonR.drawable.ic_field_email)
    /**
     * The confirmation starts with the same stored email as email(). It is never required, and it
     * takes its icon from R rather than CommonR.
     */
    private fun emailConfirmation(): FormField = FormField(FormFieldType.EMAIL, "Label_wdaa_email_confirmation", false, initialValue = initialUserData.email, iconRes = R.drawable.ic_field_email)
    private fun phone(required: Boolean = true, label : String = "Label_wdaa_form_phone_number") = FormField(FormFieldType.PHONE, label, required, initialValue = initialUserData.phone, iconRes = CommonR.drawable.ic_field_phone)
    /**
     * The initialValue default is evaluated on each call, so it reflects initialUserData.room at
     * the moment the form is built. No caller shown overrides it.
     */
    private fun roomNumber(required: Boolean = true, label : String = "Label_wdaa_form_room_number", initialValue: String? = initialUserData.room): FormField = FormField(FormFieldType.ROOM_NUMBER, label, required, initialValue = initialValue, iconRes = CommonR.drawable.ic_field_key)
    /**
     * apartment and propertyAndRoom reuse the ROOM_NUMBER type and the room prefill. They differ
     * from roomNumber only in label, so the value entered is handled like a room number.
     */
    private fun apartment(required: Boolean = true) = FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_apartment", required, initialValue = initialUserData.room, iconRes = CommonR.drawable.ic_field_key)
    private fun propertyAndRoom(required: Boolean = true) = FormField(FormFieldType.ROOM_NUMBER, "Label_wdaa_request_property_apartment", required, initialValue = initialUserData.room, iconRes = CommonR.drawable.ic_field_key)
    /**
     * The initial value is min rendered as text. Defaults give QUANTITY(1, 99) starting at "1";
     * pax(min = 0) gives QUANTITY(0, 99) starting at "0".
     */
    private fun pax(required: Boolean = true, label : String = "Label_wdaa_form_number_persons", max: Int = 99, min: Int = 1): FormField = FormField(FormFieldType.QUANTITY(min, max), label, required, initialValue = "$min", iconRes = R.drawable.ic_field_pax)
    private fun activity(required: Boolean = true): FormField = FormField(FormFieldType.TEXT, "Label_wdaa_request_activity", required, iconRes = R.drawable.ic_field_outdoor)
    private fun deliveryHour(required: Boolean = true): FormField = FormField(FormFieldType.TIME, "Label_wdaa_request_delivery_hour", required, iconRes = R.drawable.ic_field_time)
    private fun date(required: Boolean = true): FormField = FormField(FormFieldType.DATE, "Label_wdaa_form_date", required, iconRes = R.drawable.ic_field_date)
    private fun expiryDate(required: Boolean = true): FormField = FormField(FormFieldType.DATE, "Expiry_date", required, iconRes = R.drawable.ic_field_date)
    /**
     * START_DATE and END_DATE are distinct from DATE. The pickup/drop-off, arrival/departure and
     * check-in/checkout pairs below reuse these same two types for their start and end.
     */
    private fun startDate(required: Boolean = true): FormField = FormField(FormFieldType.START_DATE, "Label_wdaa_form_start_date", required, iconRes = R.drawable.ic_field_date)
    private fun endDate(required: Boolean = true): FormField = FormField(FormFieldType.END_DATE, "Label_wdaa_form_end_date", required, iconRes = R.drawable.ic_field_date)
    private fun hour(label: String = "Label_wdaa_form_hour", required: Boolean = true): FormField = FormField(FormFieldType.TIME, label, required, iconRes = R.drawable.ic_field_time)
    private fun airline(required: Boolean = true): FormField = FormField(FormFieldType.TEXT, "Label_wdaa_form_airline", required, iconRes = R.drawable.ic_field_plane)
    private fun luggage(required: Boolean = true): FormField = FormField(FormFieldType.TEXT, "Label_wdaa_form_luggage", required, iconRes = R.drawable.ic_field_luggage)
    private fun civilId(required: Boolean = true): FormField = FormField(FormFieldType.TEXT, "Label_wdaa_form_civil_id", required, iconRes = R.drawable.ic_field_card)
    /**
     * Unlike most factories here, flightNo defaults to not required.
     */
    private fun flightNo(required: Boolean = false): FormField = FormField(FormFieldType.TEXT, "Label_wdaa_form_flight", required, iconRes = R.drawable.ic_field_plane)
    private fun carType(required: Boolean = true): FormField = FormField(FormFieldType.TEXT, "Label_wdaa_request_type_car", required, iconRes = R.drawable.ic_field_car)
    private fun pickupDate(required: Boolean = true): FormField = FormField(FormFieldType.START_DATE, "Label_wdaa_request_pick_up_date", required, iconRes = R.drawable.ic_field_date)
    private fun dropOffDate(required: Boolean = true): FormField = FormField(FormFieldType.END_DATE, "Label_wdaa_request_drop_off_date", required, iconRes = R.drawable.ic_field_date)
    /**
     * description defaults to optional. ROOM_DESCRIPTION, APARTMENT_DESCRIPTION, SPECIAL_OCCASION,
     * HOUSEKEEPING and MAINTENANCE pass true to make it mandatory.
     */
    private fun description(required: Boolean = false, label : String = "Label_wdaa_form_description"): FormField = FormField(FormFieldType.LONG_TEXT, label, required, iconRes = R.drawable.ic_field_description)
    private fun observations(required: Boolean = false): FormField = FormField(FormFieldType.LONG_TEXT, "label_observations", required, iconRes = R.drawable.ic_field_description)
    /**
     * firstName and lastName are always required and, unlike name(), start empty because they take
     * no value from initialUserData.
     */
    private fun firstName(label : String = "Label_wdaa_first_name") = FormField(FormFieldType.NAME, label, true, iconRes = CommonR.drawable.ic_field_name)
    private fun lastName(label : String = "Label_wdaa_last_name") = FormField(FormFieldType.NAME, label, true, iconRes = CommonR.drawable.ic_field_name)
    private fun salutation() = FormField(FormFieldType.TEXT, "Label_wdaa_salutation", false, iconRes = R.drawable.ic_field_general)
    private fun blog() = FormField(FormFieldType.URL, "Label_wdaa_blog", false, iconRes = R.drawable.ic_field_general)
    private fun cityResidence() = FormField(FormFieldType.TEXT,"Label_wdaa_city_residence", false, iconRes = R.drawable.ic_field_address)
    private fun language() = FormField(FormFieldType.TEXT, "Label_wdaa_language", false, iconRes = R.drawable.ic_field_country)
    private fun countryResidence() = FormField(FormFieldType.TEXT, "Label_wdaa_country_residence", false, iconRes = R.drawable.ic_field_country)
    private fun phoneIntPrefix() = FormField(FormFieldType.TEXT, "Label_wdaa_phone_intl_prefix", false, iconRes = R.drawable.ic_field_country)
    private fun dietaryConcerns(label : String = "Label_wdaa_dietary_concerns") = FormField(FormFieldType.LONG_TEXT, label, false, iconRes = R.drawable.ic_field_allergies)
    private fun specialRequests() = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_special_requests", false, iconRes = R.drawable.ic_field_general)
    /**
     * The min default depends on required, since Kotlin defaults may read earlier parameters.
     * quantity(true) yields QUANTITY(1, 99) starting at "1"; quantity() yields QUANTITY(0, 99)
     * starting at "0".
     */
    private fun quantity(required: Boolean = false, label: String = "Label_wdaa_quantity", min: Int = if (required) 1 else 0, max: Int = 99): FormField = FormField(FormFieldType.QUANTITY(min, max), label, required, initialValue = "$min", iconRes = CommonR.drawable.ic_field_quantity)
    /**
     * numberOfSeats builds the same QUANTITY(1, 99) field as pax, but takes the label first and
     * uses its own label key.
     */
    private fun numberOfSeats(label: String = "Label_wdaa_number_seats", required: Boolean = true, max: Int = 99, min: Int = 1): FormField = FormField(FormFieldType.QUANTITY(min, max), label, required, initialValue = "$min", iconRes = R.drawable.ic_field_pax)
    private fun address() = FormField(FormFieldType.TEXT, "Label_wdaa_address", false, iconRes = R.drawable.ic_field_address )
    private fun passports() = FormField(FormFieldType.TEXT, "Label_wdaa_passports", false, iconRes = R.drawable.ic_field_passport )
    private fun suiteNames() = FormField(FormFieldType.TEXT, "Label_wdaa_suite", false, iconRes = R.drawable.ic_field_key )
    private fun agentField() = FormField(FormFieldType.TEXT, "Label_wdaa_agent", false, iconRes = R.drawable.ic_field_general )
    private fun arrivalDate() = FormField(FormFieldType.START_DATE, "Label_wdaa_arrival_date", false, iconRes = R.drawable.ic_field_date)
    private fun departureDate() = FormField(FormFieldType.END_DATE, "Label_wdaa_departure_date", false, iconRes = R.drawable.ic_field_date)
    private fun departureTime() = FormField(FormFieldType.TIME, "Label_wdaa_departure_time", false, iconRes = R.drawable.ic_field_time)
    private fun transferDetails() = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_transfer_details", false, iconRes = R.drawable.ic_field_description)
    private fun company() = FormField(FormFieldType.TEXT, "Label_wdaa_company_name", false, iconRes = R.drawable.ic_field_building)
    private fun city() = FormField(FormFieldType.TEXT, "Label_wdaa_city", false, iconRes = R.drawable.ic_field_location)
    private fun country(label : String = "Label_wdaa_country") = FormField(FormFieldType.TEXT, label, false, iconRes = R.drawable.ic_field_country)
    private fun lunchDinnerTime() = FormField(FormFieldType.TIME, "Label_wdaa_lunch_dinner_time", false, iconRes = R.drawable.ic_field_time)
    private fun drinks(label : String = "Label_wdaa_form_drinks", required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, label, required, iconRes = R.drawable.ic_field_drink)
    private fun food(label : String = "Label_wdaa_form_food", required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, label, required, iconRes = R.drawable.ic_field_food)
    private fun eggs(label : String = "Label_wdaa_form_eggs", required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, label, required, iconRes = R.drawable.ic_field_eggs)
    private fun allergies(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_allergies", required, iconRes = R.drawable.ic_field_allergies)
    private fun allergiesObservations(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_form_allergies_other_observations", required, iconRes = R.drawable.ic_field_description)
    /**
     * plateQuantity defaults to min 0 and not required, so each plate counter in PLATES starts at
     * "0" and may stay there.
     */
    private fun plateQuantity(label: String = "Label_wdaa_quantity", required: Boolean = false, max: Int = 99, min: Int = 0): FormField = FormField(FormFieldType.QUANTITY(min, max), label, required, initialValue = min.toString(), iconRes = R.drawable.ic_field_food)
    private fun message(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_request_message", required, iconRes = R.drawable.ic_field_description)
    /**
     * reservationId is never required, and its initial value defaults to null. The Uniworld forms
     * pass "booking_number" positionally as the label.
     */
    private fun reservationId(label : String = "Label_wdaa_form_reservation_id", initialValue: String? = null) = FormField(FormFieldType.RESERVATION, label, false, initialValue = initialValue, iconRes = R.drawable.ic_field_general)
    private fun issuingCountry() = FormField(FormFieldType.TEXT, "Label_wdaa_form_issuing_country", false, iconRes = R.drawable.ic_field_country)
    private fun placeOfResidence() = FormField(FormFieldType.TEXT, "Label_wdaa_form_place_of_residence", false, iconRes = R.drawable.ic_field_address)
    private fun documentNumber() = FormField(FormFieldType.TEXT, "Label_wdaa_form_document_number", false, iconRes = R.drawable.ic_field_card)
    private fun documentType() = FormField(FormFieldType.TEXT, "Label_wdaa_form_document_type", false, iconRes = R.drawable.ic_field_card)
    private fun additionalObs(required: Boolean = false) = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_additional_obs", required, iconRes = R.drawable.ic_field_description)
    private fun checkInDate() = FormField(FormFieldType.START_DATE, "Label_wdaa_form_checkin_date", false, iconRes = R.drawable.ic_field_date)
    private fun checkoutDate() = FormField(FormFieldType.END_DATE, "Label_wdaa_form_checkout_date", false, iconRes = R.drawable.ic_field_date)
    private fun reviewField() = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_review", false, iconRes = R.drawable.ic_field_description)
    private fun promoCode() = FormField(FormFieldType.TEXT, "Label_wdaa_promo_code", false, iconRes = R.drawable.ic_field_general)
    /**
     * NUMBER is used here instead of QUANTITY, so no min or max bounds are attached to the luggage
     * count.
     */
    private fun luggageQty() = FormField(FormFieldType.NUMBER, "Label_wdaa_luggage_qty", false, iconRes = R.drawable.ic_field_luggage)
    private fun transport() = FormField(FormFieldType.TEXT, "Label_wdaa_transport_num", false, iconRes = R.drawable.ic_field_plane)
    private fun pickupAddress() = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_pickup_address", false, iconRes = R.drawable.ic_field_location)
    private fun dropoffAddress() = FormField(FormFieldType.LONG_TEXT, "Label_wdaa_dropoff_address", false, iconRes = R.drawable.ic_field_location)
    private fun selectDate(options: List<Any>) = FormField(FormFieldType.SELECT(options), "Label_wdaa_form_date", false, iconRes = R.drawable.ic_field_date)
    /**
     * Each option key goes through t before becoming a CHECKBOX option, while the field's own
     * label is passed unchanged as a key.
     */
    private fun multiCheckBox(label: String, labels : List<String>) = FormField(FormFieldType.CHECKBOX(labels.map { t(it) }), label, false, iconRes = R.drawable.ic_field_general)

    /**
     * The check is recomputed on every read. A null, empty or whitespace-only phone counts as no
     * phone.
     */
    private val hasUserPhoneNumber: Boolean
        get() = !initialUserData.phone.isNullOrBlank()

    /**
     * Wraps an Excursion so that its string form is its start value, while the whole Excursion
     * stays reachable through the excursion property.
     */
    class ExcursionForSelect(val excursion: Excursion) {
        override fun toString(): String = excursion.start
    }

    /**
     * Builds a select field offering the dates on which the given excursion code runs within the
     * window from today to ten days ahead; dates are sent as yyyyMMdd, e.g.
     * 20240105.
     */
    private fun uniworldSelectDate(excursion: String): FormField {
        // A missing loaded config or any null along the settings chain yields an empty tenant
        // rather than an exception.
        val tenant = EntityConfig.getBlockingGet<EntityConfig.Status.Loaded>()
                ?.settings?.appConfig?.noniusTenant.orEmpty()

        // The same pattern formats both window ends. The window runs from today's date to today
        // plus range.value units of range.temporalUnit.
        val dateFormat = DateTimeFormatter.ofPattern("yyyyMMdd")
        val start = LocalDate.now().format(dateFormat)
        val range = CFDuration(10, Calendar.DATE)
        val end = LocalDate.now().plus(range.value, range.temporalUnit).format(dateFormat)
        // Each list of excursions the call yields is narrowed to entries whose code equals the
        // argument exactly, and each survivor is wrapped in ExcursionForSelect.
        val select = uniworldApi.listExcursions(tenant, start, end)
                .map { excursions -> excursions.filter { it.code == excursion }.map(::ExcursionForSelect) }
        // The field starts with a single placeholder option and receives the narrowed excursion
        // source as the second SELECT argument. The required flag is left to FormField's default.
        return FormField(FormFieldType.SELECT(listOf(t("Label_wdaa_loading")), select), uniworldSelectDateCode, iconRes = R.drawable.ic_field_date)
    }

    /**
     * On a GP build the phone field is omitted entirely when the user has no phone (or a blank one),
     * instead of being shown empty; null here is dropped by the listOfNotNull callers.
     */
    private fun phoneGP(): FormField? =
            if (AppObservables.build.isGP && !hasUserPhoneNumber) {
                null
            } else {
                phone()
            }

    /**
     * Email is dropped when the loaded config's additionalConfigs contains the key
     * "room_is_assignment". The == true comparison makes an unloaded config or a null in the chain
     * count as absent, so the email field stays. Unlike phoneGP, this check does not depend on the
     * build type.
     */
    private fun emailGP(): FormField? =
            if (EntityConfig.getBlockingGet<EntityConfig.Status.Loaded>()
                            ?.settings?.additionalConfigs?.containsKey("room_is_assignment") == true) {
                null
            } else {
                email()
            }

    /**
     * uniworldExcursion is read only by the UNIWORLD_EXCURSION branch. submitLabel is passed
     * unchanged into the Form.
     */
    fun createForm(formType: RequestsFormFragment.FormType, submitLabel: String, uniworldExcursion: String? = null): Form {
        // The lazy delegates build the shared prefixes only when the chosen branch reads them. As
        // a result, phoneGP and emailGP, which read build and config state, run only for those
        // branches, and at most once per createForm call.
        val namePhoneEmail by lazy {
            listOfNotNull(name(), phoneGP(), emailGP())
        }

        val namePhoneEmailRoom by lazy {
            listOfNotNull(name(), phoneGP(), emailGP(), roomNumber())
        }

        // The when expression has no else, so it must cover every FormType. A new FormType needs
        // its own branch here before this code compiles.
        val fields: List<FormField> = when (formType) {
            // Here the required flags follow the stored data. The phone is required only when the
            // user already has a non-blank phone, and the email only when the stored email is
            // non-null. For example, a user with phone "" gets an optional phone field. phoneGP
            // and emailGP are bypassed, so both fields always appear.
            FormType.CONTACT -> listOf(name(), phone(hasUserPhoneNumber), email(initialUserData.email != null))
            FormType.CONTACT_ROOM -> listOf(name(), phone(hasUserPhoneNumber), email(initialUserData.email != null), roomNumber(false))
            // The shared prefix is concatenated first, so name, phone and email always precede the
            // form-specific fields.
            FormType.STAY_DATES -> namePhoneEmail + listOf(pax(), startDate(), endDate(), description())
            FormType.CIVIL_ID_APPOINTMENT -> namePhoneEmail + listOf(civilId(), date(), hour(), description())
            FormType.ROOM_DESCRIPTION -> namePhoneEmailRoom + listOf(description(true))
            // Room service asks only for name, room and description, with no phone or email.
            FormType.ROOM_SERVICE -> listOf(name(), roomNumber(), description())
            FormType.LUGGAGE -> namePhoneEmail + listOf(airline(), luggage(), description())
            FormType.DATE_HOUR -> namePhoneEmailRoom + listOf(date(), hour(), description())
            FormType.DATE -> namePhoneEmailRoom + listOf(date(), description())
            FormType.DATE_PAX_HOUR -> namePhoneEmailRoom + listOf(date(), pax(), hour(), description())
            FormType.FLIGHT -> namePhoneEmailRoom + listOf(date(), hour(), flightNo(), pax(), description())
            FormType.DATE_PAX -> namePhoneEmailRoom + listOf(date(), pax(), description())
            FormType.DATE_PAX_DESCRIPTION -> namePhoneEmail + listOf(date(), pax(), description())
            FormType.ACCOMMODATION -> namePhoneEmailRoom + listOf(date(), hour())
            FormType.ACTIVITY -> namePhoneEmailRoom + listOf(pax(), date(), activity(), description())
            FormType.DELIVERY -> namePhoneEmailRoom + listOf(pax(), deliveryHour(), description())
            FormType.CAR_RENTAL -> namePhoneEmailRoom + listOf(carType(), pickupDate(), dropOffDate(), description())
            FormType.APARTMENT_BOOKING -> namePhoneEmail + listOf(apartment(), pax(), date(), hour(), description())
            FormType.APARTMENT_VISIT -> namePhoneEmail + listOf(apartment(), pax(), date(), hour(), description())
            // The List-plus-element overload appends the single message field to the prefix.
            FormType.MESSAGE -> namePhoneEmail + message()
            FormType.DATE_MESSAGE -> namePhoneEmail + listOf(date(), message())
            // listOfNotNull is needed because phoneGP may return null. email() is called directly,
            // so email is always present here whatever the config says, while date and hour are
            // optional.
            FormType.PROPERTY_QUANTITY -> listOfNotNull(name(), propertyAndRoom(), quantity(), phoneGP(), email(), date(false), hour(required = false), description())
            // This list also uses phoneGP inside listOfNotNull and email() directly. Every field
            // it adds after name and email is optional.
            FormType.TRANSFER_DETAILS -> listOfNotNull(name(), address(), email(), phoneGP(), passports(), suiteNames(), agentField(), arrivalDate(), departureDate(), departureTime(), transferDetails())
            FormType.APARTMENT_DESCRIPTION -> namePhoneEmail + listOf(apartment(), description(true))
            // The birth-date field is built inline as a required ANY_DATE. Phone comes from
            // phone() directly, so this form keeps the phone field even when the user has none
            // stored.
            FormType.DINNER_GUEST -> listOf(firstName(), lastName(), salutation(), email(), blog(),
                    FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", true, iconRes = CommonR.drawable.ic_field_birth),
                    cityResidence(), countryResidence(), phoneIntPrefix(), phone(), dietaryConcerns(), numberOfSeats(), specialRequests())
            // Both email and emailConfirmation start with the same stored address. Only the first
            // of them is required.
            FormType.LUNCH_DINNER_BOOKING -> listOf(firstName(), lastName(), salutation(), email(), emailConfirmation(), company(), city(), country(),
                    phoneIntPrefix(), phone(), date(), lunchDinnerTime(), numberOfSeats(), specialRequests())
            FormType.BREAKFAST_ORDER -> namePhoneEmailRoom + listOf(drinks(), food(), eggs(), allergies())
            FormType.SPECIAL_BOOKING -> namePhoneEmailRoom + listOf(pax(), date(), hour(), specialRequests())
            // None of these fields is prefilled from initialUserData. The name and surname come
            // from firstName and lastName with overridden labels, and the nationality uses
            // country() with its own label.
            FormType.GUEST_REGISTRATION -> listOf(reservationId(), firstName("Label_wdaa_form_name"), lastName("Label_wdaa_surname"), country("Label_wdaa_form_nationality"), placeOfResidence(),
                    FormField(FormFieldType.ANY_DATE, "Label_wdaa_birth_date", true, iconRes = CommonR.drawable.ic_field_birth),
                    documentNumber(), documentType(), issuingCountry(), expiryDate(), checkInDate(), checkoutDate())
            FormType.REVIEW -> namePhoneEmail + reviewField()
            FormType.PROMO_BOOKING -> namePhoneEmail + listOf(date(), pax(), promoCode(), description())
            FormType.TRANSPORT -> namePhoneEmail + listOf(pax(), date(), hour(), transport(), pickupAddress(), dropoffAddress(), promoCode(), additionalObs())
            FormType.DATE_HOUR_DESCRIPTION -> namePhoneEmail + listOf(date(), hour(), description())
            FormType.DESCRIPTION -> namePhoneEmail + listOf(description())
            FormType.APARTMENT_DATE_HOUR -> namePhoneEmail + listOf(apartment(), date(), hour(), specialRequests())
            FormType.APARTMENT_DATE -> namePhoneEmail + listOf(apartment(), date(), specialRequests())
            // This branch is the same as APARTMENT_DATE_HOUR except that the hour field carries
            // its own label key.
            FormType.APARTMENT_BREAKFAST_SLOT -> namePhoneEmail + listOf(apartment(), date(), hour("Label_wdaa_form_hour_730_830"), specialRequests())
            // The room number is optional here, unlike the required room in the namePhoneEmailRoom
            // prefix.
            FormType.ALLERGIES_BOOKING -> namePhoneEmail + listOf(roomNumber(false), pax(), date(), hour(), allergiesObservations())
            FormType.PAX_DATE_HOUR -> namePhoneEmailRoom + listOf(pax(), date(), hour(), description())
            // This form has no email field at all, and phone appears only when phoneGP returns
            // one.
            FormType.OBSERVATIONS_BOOKING -> listOfNotNull(name(), phoneGP(), date(), hour(), pax(), observations())
            FormType.LUGGAGE_STORAGE -> namePhoneEmailRoom + listOf(pax(), date(), hour(), luggageQty(), description())
            // QUANTITY keeps the full contact prefix, while ROOM_QUANTITY below keeps only name
            // and room. Both use a required quantity starting at "1".
            FormType.QUANTITY -> namePhoneEmailRoom + listOf(quantity(true), description())
            FormType.ROOM_QUANTITY -> listOf(name(), roomNumber(), quantity(true), description())
            FormType.PICKUP_DROPOFF -> namePhoneEmail + listOf(pickupAddress(), dropoffAddress(), date(), hour(), pax(), observations())
            // The description is required here and labelled with the special-occasion key.
            FormType.SPECIAL_OCCASION -> namePhoneEmailRoom + listOf(date(), pax(), description(true, "Label_wdaa_form_your_special_ocasion"))
            FormType.APARTMENT_DATE_HOUR_DESCRIPTION -> namePhoneEmail + listOf(apartment(), date(), hour(), description())
            FormType.APARTMENT_PAX -> namePhoneEmail + listOf(apartment(), date(), hour(), pax(), description())
            FormType.OBSERVATIONS -> namePhoneEmail + observations()
            FormType.LANGUAGE -> listOf(name(), email(), language())
            // The dietary field reuses dietaryConcerns with an overridden label. It is followed by
            // the ordinary optional description.
            FormType.FOOD_RESTRICTIONS -> namePhoneEmailRoom + listOf(dietaryConcerns("form_food_restrictions"), description())
            // UNIWORLD_EXCURSION is the only branch that needs the excursion code; requireNotNull throws
            // IllegalArgumentException when it is absent, so callers must pass uniworldExcursion
            // for this type.
            FormType.UNIWORLD_EXCURSION -> listOf(roomNumber(), reservationId("booking_number"),
                    uniworldSelectDate(requireNotNull(uniworldExcursion) { "Uniworld Excursion code is missing!" }),
                    pax(label = uniworldAdultCode),
                    pax(label = uniworldChildCode, min = 0))
            // Unlike UNIWORLD_EXCURSION, this branch makes no API call and needs no excursion
            // code.
            FormType.UNIWORLD_BOOKING -> listOf(roomNumber(), reservationId("booking_number"))
            // Room number is required, but every plate counter and the additional-info field are
            // optional, so a form with all counters at "0" passes the required checks.
            FormType.PLATES -> listOf(roomNumber(),
                    plateQuantity("form_qty_fish_plate"),
                    plateQuantity("form_qty_meat_plate"),
                    plateQuantity("form_qty_vegetarian_plate"),
                    description(label = "form_additional_info"))
            // Unlike UNIWORLD_EXCURSION, the child count here keeps pax's default minimum of 1, so at least
            // one child is always required to submit.
            FormType.UNIWORLD_PAX -> listOf(roomNumber(), date(), pax(label = uniworldAdultCode), pax(label = uniworldChildCode))
            // In the three breakfast variants, every drink and food field is marked required and
            // labelled per question. BREAKFAST_ORDER, by contrast, uses the optional defaults.
            FormType.BREAKFAST_YOGURT -> namePhoneEmailRoom + listOf(quantity(true), drinks("form_what_warm_drink", true), drinks("form_what_fruit", true), drinks("form_what_juice", true), food("form_what_yougurt", true))
            FormType.BREAKFAST_EGGS -> namePhoneEmailRoom + listOf(quantity(true), drinks("form_what_warm_drink", true), drinks("form_what_fruit_juice", true), eggs("form_how_eggs", true), food("form_what_bread", true))
            FormType.BREAKFAST_BREAD -> namePhoneEmailRoom + listOf(quantity(true), drinks("form_what_warm_drink", true), drinks("form_what_fruit_juice", true), food("form_what_bread", true))
            // listOfNotNull drops a null phoneGP. HOUSEKEEPING and MAINTENANCE have no email
            // field, and both require a description alongside the checkbox choices.
            FormType.HOUSEKEEPING -> listOfNotNull(name(), phoneGP(), roomNumber(),
                    multiCheckBox("form_housekeeping_label", listOf("form_iron_board", "form_kettle", "form_hk_service", "form_laundry_pick_up")),
                    description(true))
            FormType.MAINTENANCE -> listOfNotNull(name(), phoneGP(), roomNumber(),
                    multiCheckBox("form_maintenance_label", listOf("form_fix_air_condition", "form_fix_lights", "form_tv_not_working", "form_bath_clogged")),
                    description(true))
            // WEB_PAGE never builds a form here; callers must route that type elsewhere, and
            // reaching this line throws IllegalStateException.
            FormType.WEB_PAGE -> error("This request type requires a URL.")
        }
        // The Form receives the fields in exactly the order the chosen branch listed them.
        return Form(fields, submitLabel)
    }
}
