package com.zalletra.guestassistant

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The guest-assistant server's requests and concierge chat, for the registered guest (its bearer token). */
interface GuestAssistantApi {
    /** The guest's requests, each with its notes. */
    @GET("endusers/{userId}/requests")
    fun requests(@Path("userId") userId: Long): Single<JsonArray>

    /** Sends a new request (typeId, typeName, data, userFields, content, uniworld); answers the stored request. */
    @POST("endusers/{userId}/requests")
    fun sendRequest(@Path("userId") userId: Long, @Body request: JsonObject): Single<JsonObject>

    @GET("requests/{id}")
    fun request(@Path("id") id: Long): Single<JsonObject>

    /** Body: {"text": ...}; answers the stored note. */
    @POST("requests/{id}/notes")
    fun addNote(@Path("id") id: Long, @Body note: JsonObject): Single<JsonObject>

    @POST("requests/{id}/cancel")
    fun cancel(@Path("id") id: Long): Single<JsonObject>

    @GET("endusers/{userId}/chat")
    fun chat(@Path("userId") userId: Long): Single<JsonArray>

    /** Body: {"message": ...}; answers the stored message. */
    @POST("endusers/{userId}/chat")
    fun sendChat(@Path("userId") userId: Long, @Body message: JsonObject): Single<JsonObject>
}
