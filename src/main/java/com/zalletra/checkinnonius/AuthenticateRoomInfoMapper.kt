/*
 * Builds the single hub authentication response for a guest. It takes the reservation and room
 * numbers from the earlier authenticate result and the stay details from the room-info result.
 * apply blocks on the first emission of the user stream to choose the guest name.
 */
package com.zalletra.checkinnonius

import com.zalletra.guestassistant.user.User
import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.hub.PmsGuest
import com.zalletra.hub.PmsMapper

class AuthenticateRoomInfoMapper(private val client: NoniusCloudApiClient,
                                 private val lastName: String?,
                                 private val authResult: AuthenticateResult
) : io.reactivex.functions.Function<RoomInfoResult, List<HubAuthenticationResponse>> {
    override fun apply(roomInfoResult: RoomInfoResult): List<HubAuthenticationResponse> {
        // A user equal to User.NONE counts as no user, so the name falls back to the other
        // sources.
        val user = client.userRepo.userObservable.blockingFirst().let { if (it != User.NONE) it else null }
        // The name comes from the signed-in user's name, then the result's guestName, then the
        // lastName passed in, then "". For example, with no user, guestName null and lastName
        // "smith", the name becomes "Smith".
        val name = user?.name ?: roomInfoResult.guestName ?: lastName ?: ""
        return listOf(
                HubAuthenticationResponse(
                        mapper = PmsMapper(booking = authResult.reservationNr),
                        room_number = authResult.roomNr,
                        guest = PmsGuest(
                                title = roomInfoResult.guestTitle?.trim()?.ifEmpty { null },
                                last_name = name.capitalize()
                        ),
                        arrival = roomInfoResult.arrivalDate?.trim()?.ifEmpty { null },
                        departure = roomInfoResult.departureDate?.trim()?.ifEmpty { null }
                ),
        )
    }
}
