/*
 * Stores the latest push token in app preferences and republishes it through a BehaviorSubject.
 * observe() first seeds that subject from preferences. It then pairs each distinct token with
 * every value of EntityConfig.loadedStatus and posts the pair as JSON to the API's push-tokens
 * endpoint, passing failures through retryWithInternet. switchMapCompletable cancels a send that
 * hasn't finished when a new token or status arrives, so the latest pair wins.
 */
package com.zalletra.app

import com.google.gson.JsonObject
import com.renleren.common.CFApp
import com.renleren.common.extensions.subscribeErrors
import io.reactivex.Completable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/** Keeps the device's push token and sends it to the app server for each entity loaded. */
object PushTokenUpdater {
    private const val TAG = "PushTokenUpdater"
    private const val TOKEN = "push_token"
    private val client by lazy { OkHttpClient() }
    /**
     * Holds the current token, and each new subscriber gets the latest one at once.
     */
    private val tokens = BehaviorSubject.create<String>()

    fun updateToken(token: String) {
        CFApp.appPreferences.edit().putString(TOKEN, token).apply()
        tokens.onNext(token)
    }

    fun observe() {
        // Seeds the subject from preferences only when updateToken hasn't already pushed a newer
        // token.
        CFApp.appPreferences.getString(TOKEN, null)?.let { if (!tokens.hasValue()) tokens.onNext(it) }
        Observables.combineLatest(tokens.distinctUntilChanged(), EntityConfig.loadedStatus)
                .switchMapCompletable { (token, loaded) -> send(token, loaded.appId, loaded.entity.id.toLong()).toSingleDefault(Unit).retryWithInternet(TAG, "send").ignoreElement() }
                .subscribeErrors(TAG, "observe")
    }

    /**
     * execute() blocks, so the work is moved to the io scheduler.
     */
    private fun send(token: String, appId: Long, entityId: Long): Completable = Completable.fromAction {
        val body = JsonObject().apply {
            addProperty("token", token)
            addProperty("appId", appId)
            addProperty("entityId", entityId)
            addProperty("platform", "android")
        }
        val request = Request.Builder().url(AppObservables.build.server.api + "push-tokens")
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build()
        // A response outside 200 to 299 throws IOException, so the Completable errors and the
        // retry applies.
        client.newCall(request).execute().use { if (!it.isSuccessful) throw IOException("push-tokens: HTTP ${it.code()}") }
    }.subscribeOn(Schedulers.io())
}
