/*
 * Wires the guest-assistant feature into Koin and the app. It provides one ObjectBox store, a
 * local user repository seeded with the guest's row, two Retrofit clients that differ only in the
 * bearer token they add, and the request and chat repositories built on them.
 * initGuestAssistantModule registers the routes to the chat and request screens, then takes the
 * user and remote repositories out of Koin, so guestAssistantKoinModule must be loaded before it
 * runs. Its sync loop pushes each pending registration or profile change to the server, one at a
 * time, and stores the server's answer. guestAssistantClearAllUserRelatedStuff empties the same
 * store in a fixed order.
 */
package com.zalletra.guestassistant

import android.content.Intent
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.renleren.common.CFApp
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.utils.Log
import com.zalletra.app.AppRouteResolver
import com.zalletra.app.BasicRouting
import com.zalletra.app.IntentBuilder
import com.zalletra.app.RouteResolver
import com.zalletra.app.Server
import com.zalletra.app.UserStatus
import com.zalletra.common.UserAgentInterceptorRequest
import com.zalletra.guestassistant.chat.ChatActivity
import com.zalletra.guestassistant.chat.ChatRepository
import com.zalletra.guestassistant.requests.RequestActivity
import com.zalletra.guestassistant.requests.RequestsActivity
import com.zalletra.guestassistant.requests.RequestsRepository
import com.zalletra.guestassistant.user.User
import com.zalletra.guestassistant.user.UserLocalRepository
import com.zalletra.guestassistant.user.UserRemoteRepository
import com.zalletra.guestassistant.user.UserRemoteRepositoryV2
import com.zalletra.guestassistant.user.UserRepositoryInterface
import com.zalletra.guestuapi.BearerAuth
import io.objectbox.BoxStore
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import io.swagger.client.api.EndUsersApi
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.dsl.module.module
import org.koin.standalone.StandAloneContext
import org.threeten.bp.OffsetDateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Tag for the sync loop's warnings and its subscription errors.
 */
private const val TAG = "GuestAssistant"

/** Dates as ISO-8601 text with their offset, as the guest-assistant server writes them. */
private object OffsetDateTimeAdapter : TypeAdapter<OffsetDateTime>() {
    /**
     * A null date goes through out.value(null as String?), which Gson writes as JSON null. Any
     * other date uses toString, which gives ISO-8601 text with the offset that read parses back.
     */
    override fun write(out: JsonWriter, value: OffsetDateTime?) {
        out.value(value?.toString())
    }

    /**
     * A JSON null must be consumed with nextNull before returning, or the reader would stay on
     * that token. Any other token is read as a string, so a malformed date throws from parse and
     * fails the whole response.
     */
    override fun read(reader: JsonReader): OffsetDateTime? =
            if (reader.peek() == JsonToken.NULL) null.also { reader.nextNull() } else OffsetDateTime.parse(reader.nextString())
}

/**
 * Each call builds its own OkHttpClient whose chain adds the user agent first and then the given
 * auth interceptor. Calls run on the RxJava io scheduler, and Gson decodes every OffsetDateTime
 * field with OffsetDateTimeAdapter.
 */
private fun guestAssistantRetrofit(server: Server, auth: Interceptor): Retrofit = Retrofit.Builder()
        .client(OkHttpClient.Builder().addInterceptor(UserAgentInterceptorRequest.fromContext(CFApp.storedContext)).addInterceptor(auth).build())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapter(OffsetDateTime::class.java, OffsetDateTimeAdapter).create()))
        .baseUrl(server.api)
        .build()

/**
 * Koin builds each single once, on its first get. The BoxStore is shared by the user repository
 * and the chat repository. The guest API single reads the user repository on every request.
 */
val guestAssistantKoinModule = module {
    single { MyObjectBox.builder().androidContext(CFApp.storedContext).build() }
    single<UserRepositoryInterface> {
        // The store always holds the guest's row (id 1): register() waits for that row to change.
        val box = get<BoxStore>().boxFor(User::class.java)
        // blockingAwait runs on whichever thread first resolves this single, so the seeding is
        // done before anyone observes the repository.
        UserLocalRepository(box).also { if (box.isEmpty) it.clearUser().blockingAwait() }
    }
    // Registration uses the app's token; the guest's own calls use the token the server gave the guest.
    single { guestAssistantRetrofit(get(), BearerAuth(get<Server>().authToken)).create(EndUsersApi::class.java) }
    single<UserRemoteRepository> { UserRemoteRepositoryV2(get(), CountryIsoCodeToServerId()) }
    single {
        val users = get<UserRepositoryInterface>()
        // The interceptor looks up the access token on each request with blockingFirst, so a token
        // stored after registration is used by the next call without rebuilding the client.
        // OkHttp's calling thread waits until the user observable emits.
        guestAssistantRetrofit(get(), Interceptor { chain -> BearerAuth(users.userObservable.blockingFirst().accessToken).intercept(chain) })
                .create(GuestAssistantApi::class.java)
    }
    single { RequestsRepository(get(), get(), get()) }
    single { ChatRepository(get(), get(), get()) }
}

/**
 * Opens the concierge chat, the guest's requests and a request's chat from their routes, and keeps the guest on the server: a guest with enough data
 * is registered there, and a guest changed on the device sends the change (then its stay).
 */
fun initGuestAssistantModule() {
    // Other routes get null. GuestAssistantRequest is matched by type because it carries the
    // request id, while the other two routes are compared by equality.
    AppRouteResolver.resolvers.add(object : RouteResolver {
        override fun get(route: com.zalletra.app.AppRoute) = when (route) {
            is BasicRouting.GuestAssistantRequest -> IntentBuilder { RequestActivity.intent(this, route.id) }
            BasicRouting.GuestAssistant -> IntentBuilder { Intent(this, ChatActivity::class.java) }
            BasicRouting.GuestAssistantRequests -> IntentBuilder { Intent(this, RequestsActivity::class.java) }
            else -> null
        }
    })
    // This lookup needs Koin started with guestAssistantKoinModule, or get fails.
    val koin = StandAloneContext.getKoin().koinContext
    val users: UserRepositoryInterface = koin.get()
    val remote: UserRemoteRepository = koin.get()
    // observeOn moves the network calls off the emitting thread. concatMapCompletable handles one
    // user at a time, so a change arriving mid-request waits its turn. Each failure is logged and
    // completed, so one failed call leaves the loop running for later changes.
    users.userObservable
            .filter { it.status == UserStatus.NeedsRegistration || it.status == UserStatus.NeedsUpdate }
            .observeOn(Schedulers.io())
            .concatMapCompletable { user ->
                (if (user.status == UserStatus.NeedsRegistration) remote.register(user) else remote.updateProfile(user))
                        .flatMapCompletable { users.register(it.copy(modifiedLocally = false)) }
                        .doOnError { Log.w(TAG, "User sync: $it") }
                        .onErrorComplete()
            }
            .subscribeErrors(TAG, "User sync")
}

/** Forgets the guest: the user, the requests with their notes, the chat and the notifications. */
fun guestAssistantClearAllUserRelatedStuff(): Completable {
    // Both repositories are fetched from Koin now, while the notification box is fetched only when
    // its action runs. andThen starts each step after the previous one completes, and a failed
    // step skips the rest.
    val koin = StandAloneContext.getKoin().koinContext
    return koin.get<UserRepositoryInterface>().clearUser()
            .andThen(koin.get<RequestsRepository>().clear())
            .andThen(koin.get<ChatRepository>().clear())
            .andThen(Completable.fromAction { koin.get<BoxStore>().boxFor(com.zalletra.guestassistant.notifications.VisibleNotification::class.java).removeAll() })
}
