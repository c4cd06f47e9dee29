/*
 * Serializable bill record where every field, from id and items to balance text and update time,
 * is nullable and defaults to null.
 */
package com.zalletra.bill.Apis

import java.io.Serializable
import org.threeten.bp.OffsetDateTime

data class BillResponse(
        var id: Long? = null,
        var guestAccountId: String? = null,
        var room: String? = null,
        var items: List<Items>? = null,
        var balance: String? = null,
        var lastUpdatedOn: OffsetDateTime? = null
) : Serializable
