package com.zalletra.bill

import com.zalletra.api.EntityCurrency
import org.threeten.bp.OffsetDateTime

/**
 * itemId gives each row a stable identity: header is always 1, footer always 2, and details start
 * at 3, so no detail id of zero or more can collide with them.
 */
sealed class BillRowVM(val itemId: Long) {
    data class HeaderRow(
            val Id: Long?,
            val GuestAccountId: String?,
            val Room: String?,
            val Balance: String?,
            val LastUpdatedOn: OffsetDateTime?,
            val CheckinDate: OffsetDateTime?,
            val CheckoutDate: OffsetDateTime?,
            val numberOfGuests: Int?
    ) : BillRowVM(1)

    data class DetailsRow(
            val id: Int,
            val Description: String?,
            val Amount: String?,
            val PurchaseDate: String?,
            val currency: EntityCurrency?

    ) : BillRowVM(id + 3L)

    data class FooterRow(
            val Amount: String?,
            val currency: EntityCurrency?
    ) : BillRowVM(2)
}
