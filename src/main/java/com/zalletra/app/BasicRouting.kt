/*
 * Declares route keys as AppRoute types nested in BasicRouting; every key is a singleton except
 * GuestAssistantRequest, whose instances each carry a Long id.
 */
package com.zalletra.app

object BasicRouting {
    object Sync : AppRoute
    object GuestAssistant : AppRoute
    object GuestAssistantRequests : AppRoute
    class GuestAssistantRequest(val id: Long) : AppRoute
    object GuestAssistantNotifications : AppRoute
    object Settings : AppRoute
    object UserProfile : AppRoute
    object TvRemote : AppRoute
}
