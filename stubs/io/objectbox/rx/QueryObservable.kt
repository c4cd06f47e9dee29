/*
 * Stand-in for objectbox-rxjava's Kotlin extension (not served for RxJava 2): a query's results as
 * an Observable, emitted on subscribe and after each change of the queried box.
 */
package io.objectbox.rx

import io.objectbox.query.Query
import io.reactivex.Observable

fun <T> Query<T>.observable(): Observable<List<T>> = Observable.create { emitter ->
    val subscription = subscribe().observer { results -> if (!emitter.isDisposed) emitter.onNext(results) }
    emitter.setCancellable { subscription.cancel() }
}
