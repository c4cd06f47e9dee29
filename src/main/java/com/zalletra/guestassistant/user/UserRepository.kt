package com.zalletra.guestassistant.user

import android.location.Location
import com.renleren.common.utils.CFLocation
import com.renleren.common.utils.LocalizationUtils
import com.zalletra.app.AppObservables
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.Coord
import java.util.UUID
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.temporal.ChronoUnit

/**
 * Create [User] with partially filled values, allowing overrides
 */
fun createUser(
    name: String,
    email: String? = null,
    phone: String? = null,
    countryCode: String? = null,
    checkinDate: OffsetDateTime? = null,
    checkoutDate: OffsetDateTime? = null,
    location: Location? = AppObservables.system.lastLocation ?: CFLocation(0.0, 0.0),
    isDemo: Boolean = AppObservables.isDemo(),
    room: String? = null,
    reservationName: String? = null,
    reservationNumber: String? = null,
    pmsReservationNumber: String? = null,
    roomValidated: Boolean = false,
    isPreCheckinValidated: Boolean = false,
    accountId: String? = null,
    sessionId: Long? = null,
    numberOfGuests: Int? = null

): User = User(
    code = UUID.randomUUID().toString(),
    name = name.trim().takeIf { it.isNotEmpty() },
    email = email?.trim()?.takeIf { it.isNotEmpty() },
    phone = phone?.trim()?.takeIf { it.isNotEmpty() },
    isDemo = isDemo,
    countryIsoCode = countryCode,
    appId = EntityConfig.appId!!,
    entityId = EntityConfig.entityId!!,
    checkInDate = checkinDate?.truncatedTo(ChronoUnit.SECONDS),
    checkOutDate = checkoutDate?.truncatedTo(ChronoUnit.SECONDS),
    checkinLocation = location?.let { Coord(it) },
    room = room?.trim()?.takeIf { it.isNotEmpty() },
    language = AppObservables.currentLanguage.value?.code,
    pmsReservationNumber = pmsReservationNumber ?: reservationNumber,
    reservationName = reservationName,
    reservationNumber = reservationNumber,
    roomValidated = roomValidated,
    isPreCheckinValidated = isPreCheckinValidated,
    accountId = accountId,
    sessionId = sessionId,
    numberOfGuests = numberOfGuests,
)
