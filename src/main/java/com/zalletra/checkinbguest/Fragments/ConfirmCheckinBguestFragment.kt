/*
 * Runs the confirmation step of an online check-in as a popup that shows only a status message
 * while it works. When the view is created, it styles the header, switches to the loading state,
 * reads the tenant, reservation number, last name and salt from the hosting activity's intent, and
 * asks ApiCheckinBGuest for the reservation. A successful reply becomes check-in and check-out
 * times, which are merged into the current user; that user is then registered through the injected
 * user repository. The hosting activity is finished after success or failure.
 */
package com.zalletra.checkinbguest.Fragments

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.renleren.common.extensions.setGone
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeLogs
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.setVisibleText
import com.zalletra.app.AppObservables
import com.zalletra.app.UserStatus
import com.zalletra.app.t
import com.zalletra.checkinbguest.Apis.ApiCheckinBGuest
import com.zalletra.checkinbguest.Objects.ReservationBGuestObject
import com.zalletra.checkinbguest.R
import com.zalletra.checkinpestana.requireView
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestassistant.user.createUser
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class ConfirmCheckinBguestFragment : Fragment(), CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main
    private val disposables = CompositeDisposable()
    lateinit var tenantId: String
    lateinit var reservationNumber: String
    lateinit var lastName: String
    lateinit var salt: String
    /**
     * Injected lazily through Koin; it supplies the current user stream and the register call used
     * once a reservation comes back.
     */
    private val userRepo by inject<UserRepositoryInterface>()

    companion object {
        private val TAG: String = ConfirmCheckinBguestFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.checkin_bguest_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tints the header icon's background with the theme colour; SRC_ATOP keeps the drawable's
        // shape and replaces only its colour.
        requireView().findViewById<ImageView>(R.id.header_icon).background.setColorFilter(AppObservables.currentTheme.getColorOverWhite(), PorterDuff.Mode.SRC_ATOP)
        val titleTv = requireView().findViewById<TextView>(R.id.title_tv)
        titleTv.typeface = ResourcesCompat.getFont(titleTv.context, com.zalletra.common.R.font.opensansbold)
        requireView().findViewById<TextView>(R.id.title_tv)
            .setVisibleText(t("ONLINE_CHECK_IN"))

        // The loading state is shown before the request starts, so the popup shows the status text
        // while the request is pending.
        loading()
        getReservationStatus()
    }

    private fun getReservationStatus() {

        val bundle = this.activity?.intent?.extras
        if (bundle !== null) {
            // Each missing key becomes an empty string, and that string is still sent to the API.
            tenantId = bundle.getString("TENANT_ID") ?: ""
            reservationNumber = bundle.getString("RESERVATION_NUMBER") ?: ""
            lastName = bundle.getString("LAST_NAME") ?: ""
            salt = bundle.getString("SALT") ?: ""
        }

        // The reply is paired with an empty message so the success handler can destructure it.
        // doOnTerminate runs after either success or error, so the activity closes in both cases.
        disposables += ApiCheckinBGuest().getReservationInfo(tenantId, reservationNumber, lastName, salt)
            .flatMap { reservationInfo -> Single.just(reservationInfo to "") }
            .doOnSuccess { (reservation: ReservationBGuestObject, message: String) ->
                validateUserReservation(reservation, message)
            }
            .doOnError { CodeUtils.toast(t("failed_checkin")) }
            .doOnTerminate {
                this@ConfirmCheckinBguestFragment.activity?.finish()
            }
            .subscribeErrors(TAG, "getReservationStatus")
    }

    private fun validateUserReservation(reservationInfo: ReservationBGuestObject, message: String) {

        try {

            // Only the date part of periodStart is kept: the ISO offset string is parsed to a
            // LocalDate and set to noon in the device zone. A start at 15:00 therefore becomes
            // 12:00 local time on that day, and a blank or missing value falls back to the current
            // moment.
            val userCheckin = reservationInfo.reservation?.periodStart?.trim()?.takeIf { it.isNotEmpty() }
                ?.let {

                    ZonedDateTime.of(
                        LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                        LocalTime.NOON, ZoneId.systemDefault()
                    ).toOffsetDateTime()
                } ?: OffsetDateTime.now()

            // A blank or missing periodEnd falls back to noon of the next day.
            val userCheckout = reservationInfo.reservation?.periodEnd?.trim()?.takeIf { it.isNotEmpty() }?.let {
                ZonedDateTime.of(
                    LocalDate.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    LocalTime.NOON, ZoneId.systemDefault()
                ).toOffsetDateTime()
            } ?: OffsetDateTime.now().plusDays(1).withHour(12).withMinute(0).withSecond(0)
                .withNano(0)


            // Blocks the calling thread until the user stream emits once; a user with no data
            // (the blank guest stored at start) is replaced by a new user named from the reservation.
            val userFirst = userRepo.userObservable.blockingFirst()
                .let { if (it.status != UserStatus.NoData) it else null }
                ?: createUser(name = reservationInfo.reservation?.name ?: "")

            // copy keeps every other field of the existing user; the requested reservation number
            // fills both number fields, and the room is marked as validated.
            val newUser = userFirst.copy(

                checkInDate = userCheckin,

                checkOutDate = userCheckout,

                room = reservationInfo.reservation?.room ?: "",

                reservationName = reservationInfo.reservation?.lastName ?: "",

                reservationNumber = reservationNumber,

                pmsReservationNumber = reservationNumber,

                roomValidated = true


            )

            // Registration runs asynchronously through subscribeLogs, so the finish in the finally
            // block can happen before it completes.
            userRepo.register(newUser)
                .subscribeLogs(TAG, "validateNoniusCheckin -> register user")


        } catch (e: Exception) {
            // Any parse or repository failure is logged and shown; the activity still closes.
            Log.r(TAG, "CheckinError: " + e.message.orEmpty())
            CodeUtils.toast(t("failed_checkin"))
        } finally {
            // This runs even after a caught failure, so the activity closes whether or not
            // registration started.
            this.activity?.finish()
        }


    }

    /**
     * Puts the popup into its waiting state: the status line shows the validating text followed by
     * an ellipsis, and all three buttons and the custom content area are hidden.
     */
    private fun loading() {
        requireView().findViewById<AppCompatTextView>(R.id.status_tv)
            .setVisibleText("${t("validating_checkin")}…")
        requireView().findViewById<Button>(R.id.cancel_btn).setGone(true)
        requireView().findViewById<Button>(R.id.positive_btn).setGone(true)
        requireView().findViewById<Button>(R.id.retry_btn).setGone(true)
        requireView().findViewById<FrameLayout>(R.id.custom_content).setGone(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the disposables disposes the pending reservation request, so its callbacks stop
        // once the view is gone.
        disposables.clear()
        coroutineContext.cancel()
    }
}
