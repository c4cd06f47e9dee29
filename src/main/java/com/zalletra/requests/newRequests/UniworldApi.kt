package com.zalletra.requests.newRequests

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** One running of an excursion: its code and its start date (yyyyMMdd). */
data class Excursion(val code: String?, val start: String)

/** A tour booking at Uniworld and whether the tour is confirmed. */
data class UniworldBooking(val number: String, val confirmed: Boolean)

/** The Uniworld server (base URL: the entity setting "uniworld_url"). */
interface UniworldApi {
    /** The excursions that start between [start] and [end] (both yyyyMMdd) for the hotel's [tenant]. */
    @GET("excursions")
    fun listExcursions(@Query("tenant") tenant: String, @Query("start") start: String, @Query("end") end: String): Single<List<Excursion>>

    @GET("bookings/{number}")
    fun booking(@Path("number") number: String, @Query("tenant") tenant: String): Single<UniworldBooking>
}
