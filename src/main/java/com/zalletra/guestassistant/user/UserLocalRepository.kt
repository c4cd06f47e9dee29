/*
 * Keeps the local User in an ObjectBox box and exposes it reactively, with all reads targeting the
 * record with id 1. A shared query observable streams copies of that record. register writes a
 * user and completes once the query reports a later result. clearUser overwrites the stored user
 * in a way that depends on the build.
 */
package com.zalletra.guestassistant.user

import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.Log
import com.zalletra.app.AppObservables
import com.jakewharton.rx.replayingShare
import io.objectbox.Box
import io.objectbox.rx.observable
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.UUID

class UserLocalRepository(private val userBox: Box<User>) : UserRepositoryInterface {

    /**
     * Only logs what the box holds at start-up, with a warning when more than one user is stored.
     */
    init {
        with (userBox.count()) {
            when (this) {
                0L -> Log.i(TAG, "INIT: Empty!")
                1L -> Log.i(TAG, "INIT: User: ${userBox.all.first()}")
                else -> Log.w(TAG, "INIT: MORE THAN 1 USER! ${userBox.all}")
            }
        }
    }

    @Deprecated("This is not reliable, and probably only works correctly on GP")
    override val hasUser: Boolean
        get() = userBox[1L]?.let{it != User.NONE} ?: false

    /**
     * Empty results are dropped, repeats of an equal user are filtered out, and each emission is a
     * copy. replayingShare shares one query subscription and replays the latest user to late
     * subscribers.
     */
    private val sharedUserObservable: Observable<User> = userBox.query().equal(User_.id, 1L).build().observable()
            .mapNotNull { it.firstOrNull() }
            .doOnError { Log.e(TAG, it) }
            .distinctUntilChanged()
            .map { it.copy() }
            .replayingShare()

    override val userObservable get() = sharedUserObservable

    override val hasRegisteredUser: Boolean
        get() = userBox[1L]?.serverId ?: 0L > 0L

    /**
     * The query emits its current result first, and skip(1) discards it. The put runs on
     * subscription, so take(1) completes on the next non-empty result.
     */
    override fun register(user: User): Completable = userBox.query().equal(User_.id, 1).build().observable()
            .mapNotNull { it.firstOrNull() }
            .skip(1)
            .doOnSubscribe { Log.i(TAG, "PUTTING USER $user"); userBox.put(user) }
            .take(1)
            .ignoreElements()

    override fun clearUser(): Completable = Completable.fromAction {
        if (AppObservables.build.isGP) {
            userBox.put(User.NONE)
        } else {
            userBox.put(User(code = UUID.randomUUID().toString()))
        }
    }

    companion object {
        @JvmStatic
        internal val TAG = UserLocalRepository::class.java.simpleName
    }
}
