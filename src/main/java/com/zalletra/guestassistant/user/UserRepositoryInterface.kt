package com.zalletra.guestassistant.user

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/** The guest user kept on the device. */
interface UserRepositoryInterface {
    val userObservable: Observable<User>

    @Deprecated("This is not reliable, and probably only works correctly on GP")
    val hasUser: Boolean
    val hasRegisteredUser: Boolean

    /** Stores [user] as the guest; completes once it is stored. */
    fun register(user: User): Completable
    fun clearUser(): Completable
}

/** The guest user on the guest-assistant server. */
interface UserRemoteRepository {
    fun register(user: User): Single<User>
    fun updateProfile(user: User): Single<User>
}

/** Null when this equals [other] (a placeholder value), else this. */
fun String?.notEquals(other: String): String? = takeUnless { it == other }
