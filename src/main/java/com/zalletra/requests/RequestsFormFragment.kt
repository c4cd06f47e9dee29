/*
 * Shows a native request form and sends what the guest fills in. onViewCreated reads the Builder
 * arguments, picks the FormType (a special URL's form wins over the type id) and builds the FormUI
 * only once the current user is known. On submit, send() validates, turns tagged field values into
 * a JSON body, registers the guest, posts the request and opens its chat. All subscriptions share
 * one CompositeDisposable, which is cleared with the view.
 */
package com.zalletra.requests

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renleren.common.extensions.logError
import com.zalletra.app.UserStatus
import com.zalletra.app.t
import com.zalletra.common.keys.StatisticConstants
import com.zalletra.forms.FormFieldInterface
import com.zalletra.forms.FormUI
import com.zalletra.guestassistant.GuestAssistantApi
import com.zalletra.guestassistant.requests.RequestActivity
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.services.ConfigurationManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.plusAssign
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import org.threeten.bp.LocalDateTime
import java.util.concurrent.TimeUnit

/**
 * The native request form: the fields of the request's [FormType] (prefilled from the guest), validated on
 * send; the guest is registered or updated with the form's contact fields, then the request goes to the
 * guest-assistant server and its chat opens.
 */
class RequestsFormFragment : Fragment(), KoinComponent {
    /** The forms [RequestFormBuilder] builds, by position; a request type's id is its form's position. */
    enum class FormType {
        /**
         * A type's position is its id: forms are looked up with values()[id] and requestBody falls
         * back to the ordinal, so inserting or reordering entries changes which form each id
         * opens; e.g. id 2 opens STAY_DATES.
         */
        CONTACT, CONTACT_ROOM, STAY_DATES, DATE, DATE_PAX, DATE_HOUR, DATE_PAX_HOUR, FLIGHT, ACCOMMODATION, ACTIVITY,
        CIVIL_ID_APPOINTMENT, WEB_PAGE, ROOM_DESCRIPTION, ROOM_SERVICE, LUGGAGE, DELIVERY, CAR_RENTAL, APARTMENT_BOOKING,
        APARTMENT_VISIT, MESSAGE, DATE_MESSAGE, PROPERTY_QUANTITY, TRANSFER_DETAILS, APARTMENT_DESCRIPTION, DINNER_GUEST,
        LUNCH_DINNER_BOOKING, BREAKFAST_ORDER, SPECIAL_BOOKING, GUEST_REGISTRATION, REVIEW, PROMO_BOOKING, TRANSPORT,
        DATE_HOUR_DESCRIPTION, DESCRIPTION, APARTMENT_DATE_HOUR, APARTMENT_DATE, APARTMENT_BREAKFAST_SLOT,
        ALLERGIES_BOOKING, PAX_DATE_HOUR, OBSERVATIONS_BOOKING, LUGGAGE_STORAGE, QUANTITY, ROOM_QUANTITY, PICKUP_DROPOFF,
        SPECIAL_OCCASION, APARTMENT_DATE_HOUR_DESCRIPTION, APARTMENT_PAX, OBSERVATIONS, LANGUAGE, UNIWORLD_EXCURSION,
        UNIWORLD_BOOKING, UNIWORLD_PAX, PLATES, BREAKFAST_YOGURT, BREAKFAST_EGGS, BREAKFAST_BREAD, FOOD_RESTRICTIONS,
        HOUSEKEEPING, MAINTENANCE, DATE_PAX_DESCRIPTION
    }

    /** What the request was opened from. */
    enum class ContentType { PLACE, EVENT, COLLECTION, AD, VIEW }

    /** The form's request, kept in a Bundle (the fragment's arguments and the activity's extras). */
    class Builder(args: Bundle = Bundle()) {
        /**
         * An absent id reads as -1 and becomes null, while 0 (CONTACT) is kept; toBundle writes
         * the id only when set, so null survives a round trip.
         */
        var requestTypeId: Int? = args.getInt(TYPE_ID, -1).takeIf { it >= 0 }
        var requestURL: String? = args.getString(URL)
        var analyticsSendOpen: Boolean = args.getBoolean(SEND_OPEN)
        var contentName: String? = args.getString(CONTENT_NAME)
        var title: String? = args.getString(TITLE)
        var contentType: ContentType? = args.getString(CONTENT_TYPE)?.let { ContentType.valueOf(it) }
        var analyticsLabel: String? = args.getString(LABEL)

        fun toBundle() = Bundle().apply {
            requestTypeId?.let { putInt(TYPE_ID, it) }
            putString(URL, requestURL)
            putBoolean(SEND_OPEN, analyticsSendOpen)
            putString(CONTENT_NAME, contentName)
            putString(TITLE, title)
            putString(CONTENT_TYPE, contentType?.name)
            putString(LABEL, analyticsLabel)
        }

        fun newFragment(): Fragment = RequestsFormFragment().apply { arguments = toBundle() }

        /** Opens RequestFormActivity with this request. */
        fun newIntent(context: Context): Intent = Intent(context, RequestFormActivity::class.java).putExtras(toBundle())

        private companion object {
            const val TYPE_ID = "requestTypeId"
            const val URL = "requestURL"
            const val SEND_OPEN = "analyticsSendOpen"
            const val CONTENT_NAME = "contentName"
            const val TITLE = "title"
            const val CONTENT_TYPE = "contentType"
            const val LABEL = "analyticsLabel"
        }
    }

    /** The guest's contact details as filled in on the form (null where the form has no such field). */
    class FormToViews(val name: String?, val email: String?, val phone: String?, val roomNumber: String?)

    val userRepo: UserRepositoryInterface by inject()
    private val api: GuestAssistantApi by inject()
    private val requests: RequestsRepository by inject()
    /**
     * Holds the user, form-build and send subscriptions; onDestroyView clears it rather than
     * disposing it, so it can be used again if the view is created again.
     */
    private val disposables = CompositeDisposable()
    private lateinit var builder: Builder
    private var special: SpecialRequest.Special? = null
    private lateinit var formType: FormType
    /**
     * Set only once the user arrives; value, formToViews, requestBody and send all read it, and
     * the disabled submit button keeps send from running before then.
     */
    internal lateinit var formUI: FormUI
    internal lateinit var submit: Button

    /**
     * Takes the first view whose field tag equals the label code and returns its result as trimmed
     * text; null when no field has that tag, its view is not a FormFieldInterface or its result is
     * null, and "" for an empty field.
     */
    private fun value(labelCode: String): String? = formUI.viewsAndFields.firstOrNull { it.formField.tag == labelCode }
            ?.let { (it.fieldView as? FormFieldInterface<*>)?.result?.toString()?.trim() }

    /**
     * The name is the single name field, else first and last names joined by a space: "Ana" and
     * "Silva" give "Ana Silva"; two empty fields give " ", which is blank and so becomes null.
     */
    val formToViews: FormToViews
        get() = FormToViews(
                value("Label_wdaa_form_name") ?: listOfNotNull(value("Label_wdaa_first_name"), value("Label_wdaa_last_name")).joinToString(" ").takeIf { it.isNotBlank() },
                value("Label_wdaa_form_email"), value("Label_wdaa_form_phone_number"), value("Label_wdaa_form_room_number"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        submit = Button(context).apply { isEnabled = false }
        return ScrollView(context).apply { addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(submit) }) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        builder = Builder(arguments!!)
        special = SpecialRequest.check(builder.requestURL)
        // When the URL is not special or names no known form, requestTypeId is the index; a
        // missing id throws NullPointerException and one past the enum throws
        // ArrayIndexOutOfBoundsException.
        formType = special?.formType ?: FormType.values()[builder.requestTypeId!!]
        if (builder.analyticsSendOpen) StatisticConstants.analytics.event("REQUESTS", "OPEN_${formType.name}", builder.analyticsLabel)
        // firstOrError takes the user as it is now, once; the result is handled on the main thread
        // because it builds and adds views.
        disposables += userRepo.userObservable.firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ user ->
                    val form = RequestFormBuilder(user).createForm(formType, "Label_wdaa_send".t(), special?.uniworldExcursion)
                    formUI = FormUI(requireContext(), form)
                    ((view as ViewGroup).getChildAt(0) as ViewGroup).addView(formUI.layout, 0)
                    submit.text = form.submitLabel
                    submit.isEnabled = true
                    submit.setOnClickListener { send() }
                    disposables += formUI.build().subscribe(Functions.EMPTY_ACTION, logError(TAG, "form"))
                }, logError(TAG, "user"))
    }

    private fun requestBody(): JsonObject = JsonObject().apply {
        // A form opened only through a special URL has no type id, so its FormType's ordinal is
        // sent instead.
        addProperty("typeId", builder.requestTypeId ?: formType.ordinal)
        // Sent as JSON null when there is no type id, no configuration or no request type with
        // that id.
        addProperty("typeName", builder.requestTypeId?.let { ConfigurationManager.getConfiguration()?.getRequestTypeById(it)?.name })
        // Only tagged fields with a non-empty trimmed value are sent; since value() finds the
        // first field with a tag, two fields sharing a tag both send the first one's value.
        val filled = formUI.viewsAndFields.mapNotNull { f -> f.formField.tag?.let { tag -> value(tag)?.takeIf { it.isNotEmpty() }?.let { tag to it } } }
        add("data", JsonObject().apply { filled.forEach { (tag, v) -> addProperty(tag, v) } })
        add("userFields", JsonArray().apply { filled.map { it.first }.filter { it in CONTACT_FIELDS }.forEach { add(it) } })
        add("content", JsonObject().apply { addProperty("name", builder.contentName ?: builder.title) })
        // Uniworld requests start unconfirmed, with the sending time cut to whole seconds;
        // confirmed == false is the state UniworldChecker polls stored requests for.
        if (formType in UNIWORLD_FORMS) add("uniworld", JsonObject().apply {
            addProperty("confirmed", false)
            addProperty("lastCheck", LocalDateTime.now().withNano(0).toString())
        })
    }

    /** Validates, registers or updates the guest, sends the request, then opens its chat. */
    private fun send() {
        // validateForm returns the problems found; any at all stops here, with the button still
        // enabled.
        if (formUI.validateForm().isNotEmpty()) return
        submit.isEnabled = false
        // Built now, on the main thread, because it reads the form's views; the chain below runs
        // later.
        val body = requestBody()
        // The guest is registered or updated first, then the chain waits up to 30 seconds for a
        // Registered user so that its serverId exists; the request is posted, its local copy is
        // refreshed, and the server's id is passed on. A timeout or any failure reaches the error
        // branch.
        disposables += userRepo.userObservable.firstOrError()
                .flatMapCompletable(RegisterUserFunction(this))
                .andThen(userRepo.userObservable.filter { it.status == UserStatus.Registered }.firstOrError().timeout(30, TimeUnit.SECONDS))
                .flatMap { user -> api.sendRequest(user.serverId, body) }
                .flatMap { sent -> requests.refreshRequestByServerId(sent["id"].asLong).toSingleDefault(sent["id"].asLong) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serverId ->
                    StatisticConstants.analytics.event("REQUESTS", "SENT_${formType.name}", builder.analyticsLabel)
                    startActivity(RequestActivity.intent(requireContext(), serverId))
                    activity?.finish()
                }, { error ->
                    logError<Throwable>(TAG, "send").accept(error)
                    submit.isEnabled = true
                    Toast.makeText(requireContext(), "Label_wdaa_request_failed".t(), Toast.LENGTH_LONG).show()
                })
    }

    override fun onDestroyView() {
        // Cancels a pending user wait, form build or send; a send cancelled here neither opens the
        // chat nor shows the error toast.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "RequestsFormFragment"
        private val CONTACT_FIELDS = setOf("Label_wdaa_form_name", "Label_wdaa_first_name", "Label_wdaa_last_name",
                "Label_wdaa_form_email", "Label_wdaa_form_phone_number", "Label_wdaa_form_room_number")
        private val UNIWORLD_FORMS = setOf(FormType.UNIWORLD_EXCURSION, FormType.UNIWORLD_BOOKING, FormType.UNIWORLD_PAX)
    }
}
