/*
 * Models each screen of a check-in flow as a sealed set of states, each passing a translated
 * status text to the base constructor and optionally overriding title, which defaults to null. The
 * states cover loading, validating, reservation lists, entry forms, success and error, and each
 * carries only the data its screen needs. Success and Error build their status text in companion
 * helpers, so that text is fixed when the state is created.
 */
package com.zalletra.checkinnonius

import android.content.Intent
import androidx.core.text.HtmlCompat
import com.renleren.common.extensions.FormatterCache
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.checkinpestana.PestanaLoginCredentials
import com.zalletra.checkinpestana.pestana.Reservation
import com.zalletra.common.toSimpleAlertStr
import org.threeten.bp.ZoneId
import java.util.Locale

sealed class CheckinNoniusViewState(val status: CharSequence?) {

    open val title: CharSequence? = null
    /**
     * Init and Validating replace toString with their simple class name; Validating is a plain
     * class, so two instances are equal only by identity.
     */
    object Init : CheckinNoniusViewState(t("Label_wdaa_loading") + "…") {
        override fun toString(): String = this::class.java.simpleName
    }

    class Validating(override val title: CharSequence?) : CheckinNoniusViewState(t("validating_checkin") + "…") {
        override fun toString(): String = this::class.java.simpleName
    }

    data class PestanaReservationList(val pestanaReservations: List<Reservation>) : CheckinNoniusViewState(
        t("ppg_choose_reservation") // o que fazer com esta raia?
    )

    data class StaysList(val noniusReservations: CheckinNoniusRepository.CustomStayObject) : CheckinNoniusViewState(
        t("ppg_choose_reservation") // o que fazer com esta raia?
    )

    class PestanaNewReservation(val existingData: CheckinFieldsData? = null) : CheckinNoniusViewState(
        t("ppg_no_reservation")
    )

    data class PestanaPreCheckinForm(val reservation: Reservation) : CheckinNoniusViewState(
        t("checkin_label")
    )

    /**
     * The status is the optional message, a blank line, then the following_info text, all trimmed;
     * with a null message the leading line breaks are trimmed away and only the following_info
     * text remains.
     */
    data class Input(
        override val title: CharSequence?,
        val existingData: CheckinFieldsData? = null,
        val additionalMessage: CharSequence? = null,
        val pestanaLoginData: PestanaLoginCredentials? = null
    ):
        CheckinNoniusViewState(
            ((additionalMessage ?: "").toString() + "\n\n" + t("following_info")).trim()
        )

    data class Success(
        override val title: String,
        private val checkinData: CheckinData?,
        val additionalMessage: CharSequence? = null,
        val button: String? = null,
        val pendingIntent: Intent? = null
    ) : CheckinNoniusViewState(statusText(checkinData, additionalMessage)) {

        companion object {
            // Room and local checkout date, followed by the optional message
            private fun statusText(checkinData: CheckinData?, additionalMessage: CharSequence?) = checkinData?.let {
                t("room_label") + ": ${checkinData.room}\n" +
                        t("checkout_label") + ": ${checkinData.checkoutDate.atZoneSameInstant(ZoneId.systemDefault())
                            .format(FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDate))}" +
                        "\n\n" + (additionalMessage ?: "")
            }?.trim() ?: ("\n" + (additionalMessage ?: ""))

        }
    }

    /**
     * The extension is called with the same throwable as receiver and argument.
     */
    data class Error(val error: Throwable) : CheckinNoniusViewState(error.message(error)) {

        override val title = t("error_label")

        companion object {
            private fun Throwable.message(error: Throwable): CharSequence {
                val fixedMessage = t("failed_checkin") + "\n\n" + t("contact_reception")
                // Authentication errors get no detail text, so they always show only the fixed
                // message.
                val display = if (this is AuthenticationError) null
                else {
                    // Debug builds and demo mode append the throwable's own string in brackets.
                    if (AppObservables.build.isDebug || AppObservables.isDemo)
                        error.toSimpleAlertStr() + "\n\n" + "[$error]"
                    else error.toSimpleAlertStr()
                }
                // Only demo mode with non-blank detail returns HTML: the fixed message with line
                // breaks as br tags, then the detail in small grey text. Every other case returns
                // the plain fixed message, so detail built in debug builds is not shown.
                if (AppObservables.isDemo && display?.trim()?.isNotEmpty() == true) {
                    return HtmlCompat.fromHtml(fixedMessage.replace("\n", "<br/>") + "<br/><br/><small><font color='grey'>" + display + "</font></small>", HtmlCompat.FROM_HTML_MODE_LEGACY) ?: fixedMessage
                }
                return fixedMessage
            }
        }
    }
}
