package com.zalletra.hub

import java.io.Serializable

/** The PMS booking reference of a stay (the hub's "mapper" object). */
data class PmsMapper(var booking: String? = null) : Serializable
