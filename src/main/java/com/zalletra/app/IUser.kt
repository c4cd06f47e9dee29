/*
 * Declares the guest's profile and stay details as read-only properties, and the status enum that
 * says how far the guest is registered.
 */
package com.zalletra.app

import org.threeten.bp.OffsetDateTime

/** The guest as the app's modules see them. */
interface IUser {
    /**
     * serverId and status are the only properties here that can't be null.
     */
    val serverId: Long
    val code: String?
    val name: String?
    val email: String?
    val phone: String?
    val countryIsoCode: String?
    val checkOutDate: OffsetDateTime?
    val room: String?
    val language: String?
    val reservationName: String?
    val reservationNumber: String?
    val pmsReservationNumber: String?
    val status: UserStatus
}

enum class UserStatus { NoData, NeedsRegistration, NeedsUpdate, Registered }
