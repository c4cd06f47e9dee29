/*
 * Stand-in for objectbox-rxjava's Kotlin extension (not served for RxJava 2): a query's results as
 * an Observable, emitted on subscribe and after each change of the queried box.
 */
package io.objectbox.rx

import io.objectbox.query.Query
import io.reactivex.Observable
import io.reactivex.subjects.UnicastSubject

/** The query is observed before the subscriber gets its subscription, so a change made then is seen too. */
fun <T> Query<T>.observable(): Observable<List<T>> = Observable.defer {
    val results = UnicastSubject.create<List<T>>()
    val subscription = subscribe().observer { results.onNext(it) }
    results.doOnDispose { subscription.cancel() }
}
