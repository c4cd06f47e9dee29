/*
 * Authenticates a guest by last name plus room or reservation number against one of two back ends,
 * chosen by config.authenticateWithHub. The hub path sends a random 20-character salt and a
 * SHA-256 hex digest of the entity id, the searched value, the last name, a secret from the
 * settings and the salt. It then maps errors and responses through AuthenticateMapError and
 * AuthenticateHubMapper. The other path signs '&'-joined fields with MD5 and a seconds timestamp,
 * then chains AuthenticateRoomInfo and AuthenticateResultMapper. Clients, Retrofit instances and
 * services are all built lazily on first use.
 */
package com.zalletra.checkinnonius

import com.renleren.common.CFApp
import com.renleren.common.utils.Log
import com.google.gson.Gson
import com.zalletra.app.EntityConfig
import com.zalletra.app.Server
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.BearerAuth
import com.zalletra.hub.HubAuthenticationResponse
import io.reactivex.Single
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import org.koin.standalone.KoinComponent
import org.koin.standalone.get
import org.koin.standalone.inject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class NoniusCloudApiClient(val config: NoniusCloudConfig = NoniusCloudConfig()) : KoinComponent {

    val gson: Gson by lazy { createGson() }
    private val client: OkHttpClient by lazy { createClient() }
    /**
     * The Server auth token is read once, when this client is first built, and handed to
     * BearerAuth. Logging is at BODY level, so request and response bodies go to the log.
     */
    private val clientHub: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .addInterceptor(HttpLoggingInterceptor(okHttpLogger(TAG)).also { it.level = HttpLoggingInterceptor.Level.BODY })
                .addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext))
                .addInterceptor(BearerAuth(get<Server>().authToken))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }
    /**
     * Uses config.url and GsonPConverterFactory, unlike the hub instance, which uses the plain
     * Gson converter with the shared gson.
     */
    private val retrofit2Nonius: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(config.url)
                .client(client)
                .addConverterFactory(GsonPConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .build()
    }

    private val retrofitHub: Retrofit by lazy {
        Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
                .client(clientHub)
                .baseUrl(get<Server>().api)
                .build()
    }

    /**
     * Internal, like userRepo, which AuthenticateRoomInfoMapper reads through the client passed to
     * it.
     */
    internal val service: NoniusCloudApi by lazy {
        retrofit2Nonius.create<NoniusCloudApi>(NoniusCloudApi::class.java)
    }
    private val hubService: NoniusCloudApi by lazy {
        retrofitHub.create<NoniusCloudApi>(NoniusCloudApi::class.java)
    }

    internal val userRepo: UserRepositoryInterface by inject()

    fun authenticate(lastName: String?, reservationNumber: String? = null,
                     room: String? = null,
                     lang: String? = null,
                     departureDate: String? = null
    ): Single<List<HubAuthenticationResponse>> {

        if (config.authenticateWithHub) {
            val entity_id = config.entityId.toString()
            val salt = generateSalt()
            // the request puts in the first the value being searched
            val searchParams = HashMap<String, String>()
            // A non-empty room takes precedence, and otherwise reservation is sent, defaulting to
            // "". The hash argument below repeats the same choice so the signed value matches the
            // searched one. For example, room "" and reservation "A12" sends reservation=A12 and
            // hashes entityId+"A12"+lastName+key+salt.
            if (room.isNullOrEmpty()) searchParams["reservation"] = (reservationNumber ?: "")
            else searchParams["room"] = room ?: ""

            return hubService.hubAuthenticate(entity_id, searchParams, lastName, generateHash(entity_id, if (room.isNullOrEmpty()) reservationNumber ?: "" else room ?: "", lastName ?: "", salt),
                    salt)
                    .onErrorResumeNext(AuthenticateMapError())
                    .flatMap{ AuthenticateHubMapper.apply(it) }
        } else {
            val timestamp = timestampSeconds()
            // The digest covers room, mac, timestamp, last name and key, joined by '&'. A missing
            // room or last name is hashed as "". A missing settings key also gives "", so the
            // joined string ends with '&'.
            val hash = hash(room ?: "", config.mac, timestamp, lastName ?: "", settingsKey("backend_nonius_hash_key"))

            Log.r(TAG, "authenticate: hash: $hash, room:$room, config.mac:${config.mac}, timestamp:$timestamp, lastName:$lastName, reservation:$reservationNumber")

            return service.authenticate(room ?: "", config.mac, timestamp, lang, reservationNumber, departureDate, lastName ?: "", hash)
                    .flatMap { AuthenticateRoomInfo(this, lastName)(it) }
                    .flatMap { AuthenticateResultMapper.apply(it) }
        }
    }

    /**
     * Integer division drops milliseconds: 1234567 ms gives "1234".
     */
    private fun timestampSeconds() = (System.currentTimeMillis() / 1000).toString()

    private fun hash(vararg items: String): String {
        return Buffer().writeString(items.joinToString("&"), Charset.defaultCharset()).md5().hex()
    }

    
    /**
     * Twenty picks from the 62 accepted characters using the shared SecureRandom.
     */
    private fun generateSalt(): String {
        val chars = acceptedChars
        return (1..20).map { chars[secureRandom.nextInt(chars.size)] }.joinToString("")
    }

    /**
     * Parts are concatenated with no separator. The key defaults to the hub_shared_secret setting,
     * which is "" when no loaded settings provide it.
     */
    private fun generateHash(entity_id: String, room_number_or_reservation_number: String, lastName: String, salt: String, key: String = settingsKey("hub_shared_secret")): String {
        return hubHash(entity_id + room_number_or_reservation_number + lastName + key + salt)
    }

    private fun hubHash(vararg items: String): String =
            Buffer().writeString(items.joinToString(""), Charset.defaultCharset()).sha256().hex()

    /** A signing key from the loaded hotel's settings, so that no key is built into the app. */
    private fun settingsKey(name: String): String =
            EntityConfig.getBlockingGet<EntityConfig.Status.Loaded>()?.settings?.key(name).orEmpty()

    companion object {

        private val secureRandom = SecureRandom()

        @JvmField
        val TAG = NoniusCloudApiClient::class.java.simpleName

        // The getter rebuilds this 62-character list on every access, and generateSalt reads it
        // once into a local.
        val acceptedChars: List<Char>
            get() = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    }

}
