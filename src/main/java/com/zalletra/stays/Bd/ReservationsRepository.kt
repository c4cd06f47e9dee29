/*
 * Keeps the guest's stays in a file store and republishes the whole list after every write. Koin
 * provides one repository, backed by a JSON file named "reservations" and read with Gson. Reads
 * come from the subject's latest value, not from the file. put and clear both write the file first
 * and then emit, holding the repository's monitor.
 */
package com.zalletra.stays.Bd

import com.google.gson.reflect.TypeToken
import com.renleren.common.utils.JSON
import com.zalletra.serializeutils.FileStore
import com.zalletra.serializeutils.JSONFileStore
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.koin.dsl.module.module

/**
 * Koin single, so every injection shares one repository and one in-memory list.
 */
val staysModule = module {
    single { ReservationsRepository(JSONFileStore("reservations", object : TypeToken<List<Reservation>>() {}.type, JSON().gson)) }
}

/**
 * The guest's stays, kept in [store] and emitted again on every change. A stay is one per
 * reservation code: putting a known code replaces the stored stay and keeps its id.
 */
class ReservationsRepository(private val store: FileStore<List<Reservation>>) {
    /**
     * Starts from whatever the store holds; a missing or unreadable file starts as an empty list.
     */
    private val subject = BehaviorSubject.createDefault(store.read().orEmpty())

    /**
     * hide() lets callers observe but not push values into the subject.
     */
    val reservations: Observable<List<Reservation>> get() = subject.hide()

    fun get(code: String): Reservation? = subject.value!!.firstOrNull { it.reservationCode == code }

    fun checkIfReservationAlreadyExists(code: String): Boolean = get(code) != null

    @Synchronized
    fun put(reservation: Reservation): Reservation {
        val all = subject.value!!
        // A known code keeps its id. A new code gets the largest id plus one, e.g. ids 1 and 4
        // give 5, and an empty list gives 1.
        val id = get(reservation.reservationCode)?.id ?: ((all.mapNotNull { it.id }.maxOrNull() ?: 0L) + 1)
        val stored = reservation.copy(id = id)
        // Dropping the old entry before appending moves a replaced stay to the end of the list.
        save(all.filter { it.reservationCode != reservation.reservationCode } + stored)
        return stored
    }

    /**
     * Lazy: the file and the list are cleared only when the Completable is subscribed.
     */
    fun clear(): Completable = Completable.fromAction {
        synchronized(this) {
            store.clear()
            subject.onNext(emptyList())
        }
    }

    private fun save(all: List<Reservation>) {
        store.writeSync(all)
        subject.onNext(all)
    }
}
