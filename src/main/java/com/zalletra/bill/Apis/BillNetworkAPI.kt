/*
 * Declares the billing GET request; Retrofit maps each argument to the query parameter named in
 * its annotation, resolved against the base URL that ApiBill sets.
 */
package com.zalletra.bill.Apis

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface BillNetworkAPI {
    @GET("in-stay/billing")
    fun getBill(
            @Query("Id") id: String?,
            @Query("EntityId") entityId: Long?,
            @Query("ChatUserId") chatUserId: Long,
            @Query("GuestAccountId") guestAccountId: String,
            @Query("ReservationId") reservationId: String?,
            @Query("Room") room: String

    ): Single<BillResponse>
}
