/*
 * Fixed item ids for the bill's header, footer and details rows.
 */
package com.zalletra.bill

object BillRowID {
    const val HEADER_ROW = 1L
    const val FOOTER_ROW = 2L
    const val DETAILS_ROW = 3L
}
