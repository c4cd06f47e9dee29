package com.zalletra.checkinnonius

import com.zalletra.hub.HubAuthenticationResponse
import com.zalletra.hub.PmsGuest
import com.zalletra.hub.PmsMapper

class AuthenticateRoomInfoMapper(private val client: NoniusCloudApiClient,
                                 private val lastName: String?,
                                 private val authResult: AuthenticateResult
) : io.reactivex.functions.Function<RoomInfoResult, List<HubAuthenticationResponse>> {
    override fun apply(roomInfoResult: RoomInfoResult): List<HubAuthenticationResponse> {
        val user = client.userRepo.userObservable.blockingFirst().let { if (it.isUser) it else null }
        val name = user?.name ?: roomInfoResult.getGuestName() ?: lastName ?: ""
        return listOf(
                HubAuthenticationResponse(
                        mapper = PmsMapper(booking = authResult.reservationNr),
                        room_number = authResult.roomNr,
                        guest = PmsGuest(
                                title = roomInfoResult.getGuestTitle()?.trim()?.ifEmpty { null },
                                last_name = name.capitalize()
                        ),
                        arrival = roomInfoResult.getArrivalDate()?.trim()?.ifEmpty { null },
                        departure = roomInfoResult.getDepartureDate()?.trim()?.ifEmpty { null }
                ),
        )
    }
}
