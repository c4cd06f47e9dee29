/*
 * Lists stays as tappable rows, one row per `HubAuthenticationResponse` in `items`. Each row shows
 * the guest's title and name plus the check-in and check-out dates. Tapping a row hands that
 * reservation back to `fragmentParent.select`.
 */
package com.zalletra.checkinnonius

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renleren.common.utils.SimpleAdapter
import com.zalletra.app.t
import com.zalletra.hub.HubAuthenticationResponse

class StaysBasicAdapter(override val items: List<HubAuthenticationResponse>, context: Context, var fragmentParent: CheckinNoniusDialogFragment) :
        SimpleAdapter<HubAuthenticationResponse>(context, { R.layout.row_dialog_fragment_requests }) {

    companion object {
        private val TAG = StaysBasicAdapter::class.java.simpleName
    }

    init {
        // One row per reservation, each bound through bindRequests
        models {
            items.forEach { reservation ->
                model(R.layout.row_dialog_fragment_requests) { bindRequests(reservation, it) }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun bindRequests(reservation: HubAuthenticationResponse, itemView: View) {

        // A null guest or name part is written into the string as the text "null".
        itemView.findViewById<AppCompatTextView>(R.id.tv_hotel_name).text = "${reservation.guest?.title} ${reservation.guest?.first_name} ${reservation.guest?.last_name}"

        itemView.findViewById<AppCompatTextView>(R.id.tv_check_in).text = t("Check_in")
        // Keeps only the text before the first "T", so a value without a "T" shows whole and a
        // null arrival leaves the view empty.
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_in).text = reservation.arrival?.split("T")?.first()

        itemView.findViewById<AppCompatTextView>(R.id.tv_check_out).text = t("Check_out")
        itemView.findViewById<AppCompatTextView>(R.id.tv_date_check_out).text = reservation.departure?.split("T")?.first()

        // The listener captures this row's reservation, so each row reports its own stay.
        itemView.findViewById<LinearLayout>(R.id.ll_item_parent_layout).setOnClickListener {
            fragmentParent.select(reservation)
        }
    }
}
