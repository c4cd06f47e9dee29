/*
 * Declares the Retrofit GET calls for a room lookup by reservation PIN, a guest authentication and
 * a pre-stay lookup. Each call returns an RxJava Single that emits one parsed response or an
 * error.
 */
package com.zalletra.checkinnonius

import com.zalletra.hub.HubAuthenticationResponse

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface NoniusCloudApi {

    @GET("HTML5/server/get_room_info.php?isOnReservationMode=1&callback=get_room_info")
    fun roomInfo(@Query("reserve_pin_number") reservationNr: String): Single<RoomInfoResult>

    /**
     * Retrofit leaves null query values such as lang, reservationNr and departureDate out of the
     * URL. The fixed callback query in the path is always sent.
     */
    @GET("HTML5/server/authentication.php?callback=_login")
    fun authenticate(@Query("room") room: String,
                     @Query("mac") mac: String,
                     @Query("timestamp") timestamp: String,
                     @Query("lang") lang: String?,
                     @Query("reservation_nr") reservationNr: String?,
                     @Query("departure_date") departureDate: String?,
                     @Query("lastname") lastName: String,
                     @Query("hash") hash: String): Single<AuthenticateResult>

    /**
     * Each entry of dynamicParams becomes one more query pair next to the named ones.
     */
    @GET("pre-stay/stay")
    fun hubAuthenticate( @Query("entityId") entityId: String? = "YOUR_ENTITY_ID",
                         @QueryMap dynamicParams: Map<String, String>,
                         @Query("lastName") lastName: String? ,
                         @Query("hash") hash: String? ,
                         @Query("salt") salt: String? ) : Single<List<HubAuthenticationResponse>>

}
