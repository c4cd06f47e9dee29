package com.zalletra.bill.Apis

import java.io.Serializable
import org.threeten.bp.LocalDateTime

/** One line of the bill: what was charged, its amount as decimal text and when. */
data class Items(
        var description: String? = null,
        var amount: String? = null,
        var date: LocalDateTime
) : Serializable
