/*
 * Renders a bill as a list of header, details and footer rows fed by an observable of row models.
 * The constructor registers a layout and a bind method for each row class, and the base adapter
 * keys rows by each model's itemId. Detail and footer amounts share one currency formatter held by
 * the adapter, so each amount is formatted right after that formatter's currency is set for its
 * row.
 */
package com.zalletra.bill

import android.content.Context
import android.view.View
import android.widget.TextView
import com.renleren.common.extensions.FormatterCache
import com.renleren.common.utils.ObservableSimpleAdapter
import com.zalletra.app.t
import com.zalletra.bill.BillRowVM.DetailsRow
import com.zalletra.bill.BillRowVM.FooterRow
import com.zalletra.bill.BillRowVM.HeaderRow
import io.reactivex.Observable
import java.text.NumberFormat
import java.util.Locale
import org.threeten.bp.ZoneId

private val View.tv_guests get() = findViewById<TextView>(R.id.tv_guests)
private val View.tv_checkin get() = findViewById<TextView>(R.id.tv_checkin)
private val View.tv_checkout get() = findViewById<TextView>(R.id.tv_checkout)
private val View.tv_description get() = findViewById<TextView>(R.id.tv_description)
private val View.tv_amount get() = findViewById<TextView>(R.id.tv_amount)
private val View.tv_purchase_date get() = findViewById<TextView>(R.id.tv_purchase_date)
private val View.tv_total_amount get() = findViewById<TextView>(R.id.tv_total_amount)
private val View.tv_total_label get() = findViewById<TextView>(R.id.tv_total_label)
private val View.tv_total_sub_label get() = findViewById<TextView>(R.id.tv_total_sub_label)

/**
 * Each registered class gets its own layout, and its binder receives the typed model together with
 * the inflated view.
 */
class BillAdapter(context: Context, observable: Observable<List<BillRowVM>>) : ObservableSimpleAdapter<BillRowVM>(context, observable, { it.itemId }) {
    init {
        models {
            model(HeaderRow::class) {
                inflate(R.layout.bill_header_row)
                binding { bindHeader(it, this) }
            }
            model(DetailsRow::class) {
                inflate(R.layout.bill_details_row)
                binding { bindBillItems(it, this) }
            }
            model(FooterRow::class) {
                inflate(R.layout.bill_footer_row)
                binding { bindFooter(it, this) }
            }
        }
    }

    // Guests and dates are each optional; a null guest count clears the guests text.
    fun bindHeader(vm: HeaderRow, view: View) {
        // The plural label is used only above one: 3 gives "3 " plus t("guests"), while 1 and also
        // 0 take t("guest").
        view.tv_guests.text = vm.numberOfGuests?.let { n ->
            "$n ${if (n > 1) t("guests") else t("guest")}"
        }
        // Only the part of the medium date before the first comma is shown
        view.tv_checkin.text = vm.checkinDate?.atZoneSameInstant(ZoneId.systemDefault())?.format(FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDate))?.split(",")?.first()
        // Dates are shifted to the device time zone before formatting, and a null date leaves the
        // field with null text.
        view.tv_checkout.text = vm.checkoutDate?.atZoneSameInstant(ZoneId.systemDefault())?.format(FormatterCache.get(Locale.getDefault(), FormatterCache.Style.MediumDate))?.split(",")?.first()
    }

    fun bindFooter(vm: FooterRow, itemView: View) {
        // A missing currency or currency code throws instead of showing an unformatted amount.
        val code = vm.currency?.code ?: throw IllegalArgumentException("No Currency specified!")
        val am = currency(code, vm.amount)
        itemView.tv_total_amount.text = am
        itemView.tv_total_label.text = t("Total_price")
        itemView.tv_total_sub_label.text = t("Taxes_charges_included")
    }

    // Parses the text amount; null or non-numeric input yields null text and leaves the formatter
    // untouched, so "12.5" with EUR is formatted but "n/a" shows nothing.
    private fun currency(code: String, amount: String?) = amount?.toDoubleOrNull()?.let { currency(code).format(it) }

    private fun currency(code: String): NumberFormat {
        // The currency is swapped only when the code differs from the current one;
        // Currency.getInstance throws for an unknown code.
        with(numberFormatter) { if (currency?.currencyCode != code) currency = java.util.Currency.getInstance(code) }
        return numberFormatter
    }

    // Built once per adapter with the default locale at construction time, so later locale changes
    // do not reach it.
    private val numberFormatter = NumberFormat.getCurrencyInstance()

    fun bindBillItems(vm: DetailsRow, view: View) {
        val code = vm.currency?.code ?: throw IllegalArgumentException("No Currency specified!")
        val am = currency(code, vm.amount)
        view.tv_description.text = vm.description ?: ""
        view.tv_amount.text = am
        // Unlike the header, a missing description or date shows as empty text.
        view.tv_purchase_date.text = vm.purchaseDate ?: ""
    }
}
