/*
 * Moves a stored legacy concierge registration into the newer user model. maybeUpgradeConcierge
 * checks the previous version, subscribes to upgradeConcierge and logs any failure.
 * upgradeConcierge waits for a loaded entity config, builds a User from the old fields, registers
 * it, and resets the old record only after that succeeds. The logging helpers add trace side
 * effects only while canLog is true.
 */
package com.zalletra.concierge

import com.renleren.common.extensions.canLog
import com.renleren.common.extensions.mapNotNull
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.Coord
import com.zalletra.guestassistant.user.User
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import io.reactivex.internal.functions.Functions

private val TAG = "UpgradeConcierge"

fun upgradeConcierge(): Completable {
  val concierge = OldConcierge()
  // A null legacy user name means there is nothing to migrate, so the Completable finishes at
  // once.
  if (concierge.conciergeUserName != null) {
    // mapNotNull drops statuses that are not Loaded, and firstOrError takes the first Loaded one,
    // or errors if the status stream ends without one.
    return EntityConfig.status
      .mapNotNull { it as? EntityConfig.Status.Loaded }.firstOrError()
      .withLogD("2")
      .map { loaded ->
        User(
          entityId = loaded.entity.id.toLong(), appId = loaded.appId,
          name = concierge.conciergeUserName, phone = concierge.phoneNumber, email = concierge.email,
          room = concierge.roomNumber,
          code = concierge.conciergeUserCode,
          checkInDate = null, checkOutDate = null,
          checkinLocation = Coord(0.0, 0.0)
        )
      }.withLogD("3").flatMapCompletable { user -> RegisterConcierge(user) }
      .withLogD("4").doOnComplete { concierge.reset() }
  } else {
    return Completable.complete()
  }
}

/** Migrates the legacy concierge registration when upgrading from version 859 or earlier. */
fun maybeUpgradeConcierge(previousVersion: Int) {
  if (previousVersion <= 859) {
    // EMPTY_ACTION ignores completion, and the returned Disposable is not kept.
    upgradeConcierge().withLog("Upgrade").subscribe(Functions.EMPTY_ACTION, {
      // A CompositeException is logged once as a summary and then once per inner exception, each
      // with its own stack trace.
      if (it is CompositeException) {
        Log.w(TAG, "Upgrade: error: ${it.message}")
        for (inner in it.exceptions) {
          Log.w(TAG, "  \\--> Upgrade: error ${inner.message}", inner)
        }
      } else Log.w(TAG, "Upgrade: error: $it", it)
    })
  }
}

/**
 * For example, "4" subscribed on the main thread gives "4 [Subscribe] [MainThread]".
 */
private fun subscribeMessage(msg: String) =
  "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else ""

// Logs success, error, dispose and subscribe events of a step while logging is enabled.
private fun <T> Single<T>.withLogD(msg: String): Single<T> {
  // With logging off, the original stream is returned with no operators added.
  if (!canLog) return this
  return doOnSuccess { Log.d(TAG, "$msg [Success: $it]") }
    .doOnError { Log.d(TAG, "$msg [Error: $it]") }
    .doOnDispose { Log.v(TAG, "$msg [Disposed]") }
    .doOnSubscribe { Log.v(TAG, subscribeMessage(msg)) }
}

/**
 * This is the Completable form of the Single helper above, logging completion instead of a success
 * value.
 */
private fun Completable.withLogD(msg: String): Completable {
  if (!canLog) return this
  return doOnComplete { Log.d(TAG, "$msg [Completed]") }
    .doOnError { Log.d(TAG, "$msg [Error: $it]") }
    .doOnDispose { Log.v(TAG, "$msg [Disposed]") }
    .doOnSubscribe { Log.v(TAG, subscribeMessage(msg)) }
}

// Logs only subscribe and dispose events while logging is enabled.
private fun Completable.withLog(msg: String): Completable {
  if (!canLog) return this
  return doOnSubscribe { Log.v(TAG, subscribeMessage(msg)) }
    .doOnDispose { Log.v(TAG, "$msg [Disposed]") }
}
