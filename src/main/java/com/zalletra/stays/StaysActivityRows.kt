/*
 * The stays list's rows for StaysActivity (its adapter key, row models, rows from the stored stays),
 * the Nonius check-in prefill of the add form, and the refresh of the stored stays from Pestana.
 */
package com.zalletra.stays

import androidx.appcompat.widget.AppCompatEditText
import com.renleren.common.utils.Log
import com.renleren.common.utils.ObservableSimpleAdapter
import com.zalletra.checkinnonius.CheckinNoniusState
import com.zalletra.checkinpestana.CheckinPestanaRepositoryInterface
import com.zalletra.stays.Bd.ReservationsRepository
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import kotlinx.coroutines.rx2.await
import org.threeten.bp.ZoneId

internal fun StaysActivity.reservationsListRenderer(): (StaysRowVM) -> Any = { it.id }

internal fun StaysActivity.reservationsListModels(adapter: StaysActivity.ReservationsListAdapter): ObservableSimpleAdapter.Models<StaysRowVM>.() -> Unit = {
    model(StaysRowVM.HeaderRow::class) {
        inflate(R.layout.stays_header_row)
        binding { bindHeader(it, this) }
    }
    model(StaysRowVM.ReservationFormRow::class) {
        inflate(R.layout.stays_form_row)
        binding { bindReservationForm(it, this) }
    }
    model(StaysRowVM.ReservationRow::class) {
        inflate(R.layout.stays_reservation_row)
        binding { bindReservation(it, this) }
    }
}

/** Header, add form, then the stored stays; the top bar's "+" shows once there are stays. */
internal fun StaysActivity.reservationsObservable(): Observable<List<StaysRowVM>> =
        reservationsRepository.reservations.map { reservationRows(it) }
                .doOnNext { showTopBarRightBtn(it.isNotEmpty()) }
                .map { sectionHeader + sectionReservationForm + it }

/** A Nonius check-in fills the add form's empty fields with its reservation number and last name. */
internal fun StaysActivity.switchMapper(name: AppCompatEditText, reservation: AppCompatEditText) =
        Function<CheckinNoniusState, CompletableSource> { state ->
            val data = (state as? CheckinNoniusState.CheckedIn)?.checkinData ?: return@Function Completable.complete()
            Completable.fromAction {
                if (reservation.text.isNullOrEmpty()) reservation.setText(data.reservation)
                if (name.text.isNullOrEmpty()) name.setText(data.reservationName)
            }.subscribeOn(AndroidSchedulers.mainThread())
        }

/** Brings each stored stay's stage, room and online check-in window up to date from Pestana; a stay it can't find stays as it is. */
internal suspend fun ReservationsRepository.refreshReservations(checkinRepository: CheckinPestanaRepositoryInterface) {
    reservations.blockingFirst().filter { it.lastName != null }.forEach { stay ->
        try {
            val found = checkinRepository.searchReservation(stay.reservationCode, stay.lastName!!, stay.hotelCode).await()
            put(stay.copy(stage = found.stage, roomName = found.roomTypeName ?: stay.roomName, roomNumber = found.roomNumber ?: stay.roomNumber,
                    onlineCheckinStart = found.onlineCheckinStart?.atZone(ZoneId.systemDefault())?.toOffsetDateTime(),
                    onlineCheckinEnd = found.onlineCheckinEnd?.atZone(ZoneId.systemDefault())?.toOffsetDateTime()))
        } catch (e: Exception) {
            Log.w("ReservationsRepository", "Refresh of ${stay.reservationCode} failed", e)
        }
    }
}
