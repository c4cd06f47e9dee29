/*
 * Models the rows of a bill list as one sealed type: a header with stay details, detail lines with
 * description, amount and date, and a footer amount. Each row carries an itemId.
 */
package com.zalletra.bill

import com.zalletra.api.EntityCurrency
import org.threeten.bp.OffsetDateTime

sealed class BillRowVM(val itemId: Long) {
    data class HeaderRow(
            val id: Long?,
            val guestAccountId: String?,
            val room: String?,
            val balanceDue: String?,
            val lastUpdatedDate: OffsetDateTime?,
            val checkinDate: OffsetDateTime?,
            val checkoutDate: OffsetDateTime?,
            val numberOfGuests: Int?
    ) : BillRowVM(BillRowID.HEADER_ROW)

    /**
     * itemId adds DETAILS_ROW to this row's id, so detail rows with different ids get different
     * itemIds, while header and footer each always use one fixed constant.
     */
    data class DetailsRow(
            val id: Int,
            val description: String?,
            val amount: String?,
            val purchaseDate: String?,
            val currency: EntityCurrency?

    ) : BillRowVM(id + BillRowID.DETAILS_ROW)

    data class FooterRow(
            val amount: String?,
            val currency: EntityCurrency?
    ) : BillRowVM(BillRowID.FOOTER_ROW)
}
