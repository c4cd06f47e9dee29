/*
 * Shows one stored stay, looked up by the reservation code passed in the intent extra. The
 * navigation bar gets a translated title, elevation and a back button before the stay is loaded.
 * Dates are shown as plain calendar days. When no stay matches the code, the screen closes at
 * once.
 */
package com.zalletra.stays

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.app.NavBar
import com.zalletra.app.t
import com.zalletra.setElevation
import com.zalletra.stays.Bd.ReservationsRepository
import org.koin.android.ext.android.inject
import org.threeten.bp.format.DateTimeFormatter

/** One stored stay (extra "RESERVATION_CODE"): hotel, guest, dates, room, rate plan and stage. */
class StaysDetails : AppCompatActivity() {
    /**
     * Lazy Koin injection: the shared repository is resolved on first use in onCreate.
     */
    private val reservationsRepository: ReservationsRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stays_details)
        findViewById<NavBar>(R.id.navbar_details).apply {
            setTitle(t("Details"))
            setElevation(true)
            setBackButton()
        }
        // A missing extra becomes "", which matches no reservation code, so the screen finishes.
        // finish() returns Unit, which lets it stand as the return value.
        val stay = reservationsRepository.get(intent.getStringExtra("RESERVATION_CODE").orEmpty()) ?: return finish()
        val date = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        // Local helper so each row is one call. A null text leaves the field empty.
        fun show(id: Int, text: String?) = findViewById<TextView>(id).setText(text)
        show(R.id.tv_hotel_name, stay.hotel)
        show(R.id.tv_guest_name, stay.guestName)
        show(R.id.tv_reservation_code, stay.reservationCode)
        show(R.id.tv_date_check_in, "${t("Check_in")} ${stay.checkinDate.format(date)}")
        show(R.id.tv_date_check_out, "${t("Check_out")} ${stay.checkoutDate.format(date)}")
        // Only the parts present are shown, e.g. "Deluxe • 212", "212", or empty when both are
        // null.
        show(R.id.tv_room, listOfNotNull(stay.roomName, stay.roomNumber).joinToString(" \u2022 "))
        // One rate plan per line.
        show(R.id.tv_rate_plan, stay.ratePlanName?.joinToString("\n"))
        show(R.id.tv_stage, stay.stage)
    }
}
