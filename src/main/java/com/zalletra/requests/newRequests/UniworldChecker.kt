package com.zalletra.requests.newRequests

import com.renleren.common.extensions.onErrorLogAndComplete
import com.zalletra.app.EntityConfig
import com.zalletra.guestassistant.requests.Request
import com.zalletra.guestassistant.requests.UniworldStatus
import io.objectbox.BoxStore
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.LocalDateTime
import java.util.concurrent.TimeUnit

/**
 * Checks in the background whether the guest's Uniworld tour bookings (requests whose tour is still
 * pending) are confirmed, and stores each answer on the request.
 */
class UniworldChecker(private val boxStore: BoxStore, private val api: () -> UniworldApi) {
    private var running: Disposable? = null

    /** Checks now and then every [PERIOD_MINUTES] minutes; a second start keeps the first. */
    @Synchronized
    fun start() {
        if (running?.isDisposed == false) return
        running = Observable.interval(0, PERIOD_MINUTES, TimeUnit.MINUTES, Schedulers.io())
                .concatMapCompletable { check().onErrorLogAndComplete(TAG, "check") }
                .subscribe()
    }

    /** One pass over the pending bookings. */
    fun check(): Completable = Completable.defer {
        val requests = boxStore.boxFor(Request::class.java)
        val tenant = EntityConfig.getBlockingGet<EntityConfig.Status.Loaded>()?.settings?.appConfig?.noniusTenant.orEmpty()
        val pending = requests.all.filter { it.uniworld?.confirmed == false }
        Observable.fromIterable(pending).concatMapCompletable { request ->
            val number = request.data?.get(BOOKING_FIELD) ?: return@concatMapCompletable Completable.complete()
            api().booking(number, tenant).doOnSuccess { booking ->
                requests.get(request.id)?.let { requests.put(it.copy(uniworld = UniworldStatus(booking.confirmed, LocalDateTime.now()))) }
            }.ignoreElement()
        }
    }

    companion object {
        private const val TAG = "UniworldChecker"
        private const val PERIOD_MINUTES = 30L
        /** The form field (label code) that holds the booking number. */
        private const val BOOKING_FIELD = "booking_number"
    }
}
