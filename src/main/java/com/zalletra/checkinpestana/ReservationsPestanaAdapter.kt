/*
 * Binds each reservation to a row inflated from item_reservation_pestana and hands a tapped row's
 * reservation to the parent fragment's select. The row shows the hotel code, the confirmation
 * number, translated check-in and check-out labels and the two dates. SimpleAdapter gets the
 * layout factory that creates rows. The init block registers, through modelsOf, a binder for each
 * reservation that calls bindRequests on its row view.
 */
package com.zalletra.checkinpestana

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renleren.common.utils.SimpleAdapter
import com.zalletra.app.t
import com.zalletra.checkinnonius.R
import com.zalletra.checkinpestana.pestana.Reservation
import com.renleren.common.utils.models as modelsOf
import org.threeten.bp.format.DateTimeFormatter

/**
 * Inflating with the parent but attachToRoot false gives the row the parent's layout params
 * without adding the row to the parent.
 */
class ReservationsPestanaAdapter(override val items: List<Reservation>, context: Context, var fragmentParent: CheckinPestanaDialogFragment) : SimpleAdapter<Reservation>(context, { parent: ViewGroup -> LayoutInflater.from(parent.context).inflate(R.layout.item_reservation_pestana, parent, false) }) {

    companion object {
        private val TAG = ReservationsPestanaAdapter::class.java.simpleName
    }


    init {
        // Each reservation yields a binder that fills in the row's views
        modelsOf { reservation: Reservation -> { itemView: View -> bindRequests(reservation, itemView) } }
    }

    fun bindRequests(reservation: Reservation, itemView: View) {
        itemView.findViewById<AppCompatTextView>(com.zalletra.checkinnonius.R.id.tv_hotel_name).text = reservation.hotelcode
        itemView.findViewById<AppCompatTextView>(com.zalletra.checkinnonius.R.id.tv_reservation_code).text = reservation.confirmationNumber
        itemView.findViewById<AppCompatTextView>(com.zalletra.checkinnonius.R.id.tv_check_in).text = t("Check_in")
        // A null onlineCheckinStart makes the safe call yield null text, which leaves the date
        // field blank; the end date below behaves the same way.
        itemView.findViewById<AppCompatTextView>(com.zalletra.checkinnonius.R.id.tv_date_check_in).text = reservation.onlineCheckinStart?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        itemView.findViewById<AppCompatTextView>(com.zalletra.checkinnonius.R.id.tv_check_out).text = t("Check_out")
        itemView.findViewById<AppCompatTextView>(com.zalletra.checkinnonius.R.id.tv_date_check_out).text = reservation.onlineCheckinEnd?.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        // The listener is set again on every bind, so a reused row selects the reservation it
        // currently shows.
        itemView.findViewById<LinearLayout>(com.zalletra.checkinnonius.R.id.ll_item_parent_layout).setOnClickListener { fragmentParent.select(reservation) }
    }
}
