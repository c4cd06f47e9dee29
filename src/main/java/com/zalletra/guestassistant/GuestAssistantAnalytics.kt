/*
 * Sends the guest-assistant analytics event for a new request message.
 */
package com.zalletra.guestassistant

import com.zalletra.common.Analytics
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

object GuestAssistantAnalytics : KoinComponent {
    /**
     * Resolved by Koin on first use, so the Analytics binding must be registered before the first
     * call.
     */
    val analytics: Analytics by inject()

    fun sendRequestMessage() = analytics.event("GUEST_ASSISTANT", "SEND_REQUEST_MESSAGE", null)
}
