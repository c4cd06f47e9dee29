package com.zalletra.api

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiApiInterface {
    /** A null stayId leaves the query out: the server then updates the user's current stay. */
    @PUT("endusers/{chatUserId}/stay")
    fun EndUsers_UpdateUserStay(
        @Path("chatUserId") chatUserId: Long,
        @Query("stayId") stayId: Long?,
        @Body body: ChatUserHistoryRecordDTOSimple
    ): Single<ChatUserHistoryRecordDTO>
}
