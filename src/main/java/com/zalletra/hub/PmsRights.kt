/*
 * Holds four nullable rights values as a mutable, serializable data record.
 */
package com.zalletra.hub

import java.io.Serializable

data class PmsRights(
    // Basic Rights Information
    var tv: String? = null,
    var video: String? = null,
    var post: String? = null,
    var telephony: String? = null
) : Serializable
