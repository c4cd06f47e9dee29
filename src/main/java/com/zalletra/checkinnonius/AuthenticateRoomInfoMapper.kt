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
                        pmsDto = PmsMapper(reservation_number = authResult.reservationNr),
                        room = authResult.roomNr,
                        guest = PmsGuest(
                                title = roomInfoResult.getGuestTitle()?.trim()?.ifEmpty { null },
                                last_name = name.capitalize()
                        ),
                        check_in = roomInfoResult.getArrivalDate()?.trim()?.ifEmpty { null },
                        check_out = roomInfoResult.getDepartureDate()?.trim()?.ifEmpty { null }
                ),
        )
    }
}
