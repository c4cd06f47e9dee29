/*
 * Extends RxJava 2 streams with logging of lifecycle events, subscribe shortcuts that log, error
 * mapping and swallowing, retry policies driven by delay schedules, scheduler shortcuts, timeouts
 * that rename their exception, and small operators over Boolean, nullable and Optional streams.
 * Logging hooks are attached only when canLog is true at the moment a chain is built, so a chain
 * built while logging is off stays unlogged. The schedule-based retry helpers go through
 * internalRetry, which zips each upstream error with the next delay from a schedule. Retrying ends
 * once that schedule is used up or retryIf refuses. Schedules come from fixed arrays or from the
 * endless generators infiniteMinuteObservable and infiniteFlowable.
 */
package com.renleren.common.extensions

import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.Log
import io.reactivex.Completable
import io.reactivex.Emitter
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.annotations.SchedulerSupport
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.reactivex.internal.functions.Functions
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.Timed
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlin.time.ExperimentalTime

/**
 * Read through Log.isConsoleLogging() on every access. The helpers below check it once, while
 * assembling the chain, not per event.
 */
val canLog: Boolean get() = Log.isConsoleLogging()

/**
 * Wraps the formatting helpers below into RxJava Consumer and Action objects for subscribe(...)
 * calls. These call Log whatever canLog says, so any filtering on that path is left to Log.
 */
fun <T> logSuccess(tag: String, msg: String): Consumer<T> = Consumer { dLogSuccess(tag, msg, it) }
fun <T> logNext(tag: String, msg: String): Consumer<T> = Consumer { dLogNext(tag, msg, it) }
fun <T : Throwable> logError(tag: String, msg: String): Consumer<T> = Consumer { dLogError(tag, msg, it) }
fun logCompleted(tag: String, msg: String): Action = Action { vLogCompleted(tag, msg) }

/**
 * Each helper formats "<msg> [<Event>: <value>]" and passes it to the Log level in its name. Only
 * wLogError also hands the Throwable to Log as a separate argument.
 */
inline fun <T> dLogNext(tag: String, msg: String, it: T) = Log.d(tag, "$msg [Next: $it]")
inline fun <T> dLogSuccess(tag: String, msg: String, it: T) = Log.d(tag, "$msg [Success: $it]")
inline fun dLogError(tag: String, msg: String, it: Throwable?) = Log.d(tag, "$msg [Error: $it]")
inline fun wLogError(tag: String, msg: String, it: Throwable?) = Log.w(tag, "$msg [Error: $it]", it)
inline fun vLogCompleted(tag: String, msg: String) = Log.v(tag, "$msg [Completed]")
inline fun dLogCompleted(tag: String, msg: String) = Log.d(tag, "$msg [Completed]")
inline fun vLogDisposed(tag: String, msg: String) = Log.v(tag, "$msg [Disposed]")
/**
 * The " [MainThread]" suffix is added only when CodeUtils.isMainThread() is true at subscription
 * time, which shows whether subscribeOn has moved the work off the main thread.
 */
inline fun vLogSubscribe(tag: String, msg: String) = Log.v(tag, "$msg [Subscribe]" + if (CodeUtils.isMainThread()) " [MainThread]" else "")

/**
 * Drops null items instead of failing, then asserts non-null so the result type loses its
 * nullability.
 */
fun <T> Observable<T?>.unwrap(): Observable<T> = this.filter { it != null }.map { it!! }

/**
 * A null result from f becomes an empty Maybe, so that element is skipped. For a Single the whole
 * result becomes an empty Maybe, and for a Maybe it completes empty.
 */
fun <T, R> Observable<T>.mapNotNull(f: (T) -> R?): Observable<R> = this.flatMapMaybe { f(it).toRxMaybe() }
fun <T, R> Single<T>.mapNotNull(f: (T) -> R?): Maybe<R> = this.flatMapMaybe { f(it).toRxMaybe() }
fun <T, R> Maybe<T>.mapNotNull(f: (T) -> R?): Maybe<R> = this.flatMap { f(it).toRxMaybe() }

/**
 * Unlike mapNotNull, nulls are kept inside Optional wrappers, so every upstream item still yields
 * one downstream item.
 */
fun <T, R> Observable<T>.mapOptional(f: (T) -> R?): Observable<Optional<R>> = this.map { Optional(f(it)) }
fun <T, R> Single<T>.mapOptional(f: (T) -> R) = this.map { Optional(f(it)) }

/**
 * Each CharSequence is converted to a String before trimming.
 */
fun Observable<CharSequence>.trim() = this.map { it.toString().trim() }

/** Logs subscribe/dispose/each events and subscribes. */
fun <T : Any> Observable<T>.subscribeDebugLogs(tag: String, msg: String): Disposable {
    // doOnSubscribe is applied last, so it wraps the other hooks and logs before the upstream is
    // subscribed. The bare subscribe() below has no error consumer, so an error goes to
    // RxJavaPlugins' global error handler.
    var chain = this
    if (canLog) {
        chain = chain.doOnEach { debugLogOnEach(tag, msg, it) }
        chain = chain.doOnDispose { vLogDisposed(tag, msg) }
        chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    }
    return chain.subscribe()
}

/** Logs subscribe/next/error/complete. */
fun <T : Any> Observable<T>.subscribeLogs(tag: String, msg: String): Disposable {
    // The next, error and complete consumers log even when canLog is false. Only the subscribe
    // line depends on it.
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    return chain.subscribe(logNext(tag, msg), logError(tag, msg), logCompleted(tag, msg))
}

/** Adds log on subscribe. */
fun <T> Observable<T>.logSubscribe(tag: String, msg: String): Observable<T> {
    // Every logSubscribe and logDispose overload repeats the same build-time canLog check. With
    // logging off, the original stream is returned untouched.
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    return chain
}

/** Adds log on subscribe. */
fun <T> Flowable<T>.logSubscribe(tag: String, msg: String): Flowable<T> {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    return chain
}

/** Adds log on subscribe. */
fun <T> Single<T>.logSubscribe(tag: String, msg: String): Single<T> {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    return chain
}

/** Adds log on subscribe. */
fun <T> Maybe<T>.logSubscribe(tag: String, msg: String): Maybe<T> {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    return chain
}

/** Adds log on subscribe. */
fun Completable.logSubscribe(tag: String, msg: String): Completable {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    return chain
}

/** Adds log on Observable dispose. */
fun <T> Observable<T>.logDispose(tag: String, msg: String): Observable<T> {
    var chain = this
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain
}

/** Adds log on Single dispose. */
fun <T> Single<T>.logDispose(tag: String, msg: String): Single<T> {
    var chain = this
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain
}

/** Adds log on Maybe dispose. */
fun <T> Maybe<T>.logDispose(tag: String, msg: String): Maybe<T> {
    var chain = this
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain
}

/**
 * doOnDispose fires only when the downstream disposes, not when the Completable ends by itself.
 */
fun Completable.logDispose(tag: String, msg: String): Completable {
    var chain = this
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain
}

/** Logs subscribe/error/complete.  */
fun <T : Any> Observable<T>.subscribeErrors(tag: String, msg: String): Disposable {
    // Items are discarded through Functions.emptyConsumer(). Only the error and the completion are
    // logged.
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    return chain.subscribe(Functions.emptyConsumer(), logError(tag, msg), logCompleted(tag, msg))
}

/** Logs subscribe/error/complete.  */
fun <T : Any> Observable<T>.subscribeRetryOnError(tag: String, msg: String): Disposable {
    // ignoreElements turns the stream into a Completable, so only failure or completion remains.
    // The first doOnError logs every failed attempt, and retry(10) resubscribes up to ten times,
    // eleven attempts in all. Only the error of the last attempt reaches the second doOnError and
    // then the subscriber's error consumer.
    var chain = this
        .ignoreElements()
        .doOnError(logError(tag, msg))
        .retry(10)
        .doOnError(logError(tag, "$msg [retries exhausted]"))
    // These hooks are added after retry, so they log the single outer subscription and disposal,
    // not each resubscription.
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }

    return chain.subscribe(logCompleted(tag, msg), logError(tag, msg))
}

/** Logs subscribe/error/complete.  */
fun <T : Any> Observable<T>.subscribeInfRetryOnError(tag: String, msg: String): Disposable {
    // retry() with no count resubscribes on every error, so the error consumer below is never
    // reached. The chain ends only by completion or disposal, and each failure is still logged by
    // doOnError.
    var chain = this
        .ignoreElements()
        .doOnError(logError(tag, msg))
        .retry()
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }

    return chain.subscribe(logCompleted(tag, msg), logError(tag, msg))
}

/** Logs subscribe/next/error/complete.  */
fun <T : Any> Maybe<T>.subscribeLogs(tag: String, msg: String): Disposable {
    // For a Maybe, logSuccess fires when a value arrives and logCompleted only for an empty
    // result.
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain.subscribe(logSuccess(tag, msg), logError(tag, msg), logCompleted(tag, msg))
}

/** Logs subscribe/error/complete.  */
fun <T : Any> Maybe<T>.subscribeErrors(tag: String, msg: String): Disposable {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain.subscribe(Functions.emptyConsumer(), logError(tag, msg), logCompleted(tag, msg))
}

/** Logs subscribe/next/error.  */
fun <T : Any> Single<T>.subscribeLogs(tag: String, msg: String): Disposable {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain.subscribe(logSuccess(tag, msg), logError(tag, msg))
}

/** Logs subscribe/error.  */
fun <T : Any> Single<T>.subscribeErrors(tag: String, msg: String): Disposable {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain.subscribe(Functions.emptyConsumer(), logError(tag, msg))
}

/** Logs subscribe/error/complete.  */
fun Completable.subscribeLogs(tag: String, msg: String): Disposable {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    return chain.subscribe(logCompleted(tag, msg), logError(tag, msg))
}

/** Logs subscribe/error.  */
fun Completable.subscribeErrors(tag: String, msg: String): Disposable {
    var chain = this
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }
    // Functions.EMPTY_ACTION ignores completion, so only the subscription, the disposal and errors
    // are logged.
    return chain.subscribe(Functions.EMPTY_ACTION, logError(tag, msg))
}

/** Logs subscribe/error/complete.  */
fun Completable.subscribeRetryOnError(tag: String, msg: String): Disposable {
    // Same policy as the Observable variant: each failure is logged, there are at most ten
    // resubscriptions, then the last error is logged as exhausted and handed to the error
    // consumer.
    var chain = this
        .doOnError(logError(tag, msg))
        .retry(10)
        .doOnError(logError(tag, "$msg [retries exhausted]"))
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }

    return chain.subscribe(logCompleted(tag, msg), logError(tag, msg))
}

/** Logs subscribe/error/complete. Retries until unsubscribed.  */
fun Completable.subscribeInfRetryOnError(tag: String, msg: String): Disposable {
    // infiniteMinuteObservable never ends, so internalRetry never reaches its -1 end marker and
    // retries until disposed. Its values 0, 1, 5, 10, 30, 60, 120 and so on are read here as
    // milliseconds, because TimeUnit.MILLISECONDS is passed.
    var chain = this
        .doOnError(logError(tag, msg))
        .retryWithFlowable(tag, msg, TimeUnit.MILLISECONDS, infiniteMinuteObservable())
    if (canLog) chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    if (canLog) chain = chain.doOnDispose { vLogDisposed(tag, msg) }

    return chain.subscribe(logCompleted(tag, msg), logError(tag, msg))
}

/** Does not log complete */
fun Completable.onErrorLogAndComplete(tag: String, msg: String) = this
    .doOnError { Log.w(tag, "$msg Error -> Completing.", it) }
    .onErrorComplete()

/**
 * An error becomes a normal empty completion after a warning log that carries the Throwable. A
 * success value still passes through.
 */
fun <T> Maybe<T>.onErrorLogAndComplete(tag: String, msg: String) = this
    .doOnError { Log.w(tag, "$msg Error -> Completing.", it) }
    .onErrorComplete()

@Deprecated("This swallows errors. Use the one with logs. Also, this does not retry!")
fun <T> Observable<T>.ignoreElementsAndErrors() = this
    .map { Unit }
    .onErrorReturnItem(Unit)
    .ignoreElements()

/**
 * Mapping to Unit gives onErrorReturnItem a placeholder of one type, whatever T is. ignoreElements
 * then drops it, so an error ends the Completable as a normal completion after a debug log.
 */
fun <T> Observable<T>.ignoreElementsAndErrors(tag: String, msg: String) = this
    .map { Unit }
    .doOnError { Log.d(tag, "$msg [Error: $it]") }
    .onErrorReturnItem(Unit)
    .ignoreElements()

/**
 * On error the stream switches to Observable.empty, so downstream sees completion after the items
 * emitted so far.
 */
fun <T> Observable<T>.onErrorComplete(tag: String, msg: String) = this
    .doOnError { Log.d(tag, "$msg [Error: $it]") }
    .onErrorResumeNext(Observable.empty<T>())

/**
 * Across the mapError overloads, only the error is replaced, by mapper's result; items, success
 * values and completion pass unchanged. For example, with mapToTimeoutException a TimeoutException
 * becomes a new one carrying the tag and message.
 */
fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> = this
    .onErrorResumeNext(Function<Throwable, Single<T>> { Single.error(mapper(it)) })

fun <T> Maybe<T>.mapError(mapper: (Throwable) -> Throwable): Maybe<T> = this
    .onErrorResumeNext(Function<Throwable, Maybe<T>> { error -> Maybe.error(mapper(error)) })

fun Completable.mapError(mapper: (Throwable) -> Throwable): Completable = this
    .onErrorResumeNext(Function<Throwable, Completable> { Completable.error(mapper(it)) })

fun <T> Observable<T>.mapError(mapper: (Throwable) -> Throwable): Observable<T> = this
    .onErrorResumeNext(Function<Throwable, Observable<T>> { Observable.error(mapper(it)) })

/**
 * fromCallable defers the call, so callable runs once per subscription on the computation pool.
 * The result or error is delivered on the Android main thread.
 */
fun <T> singleAsync(callable: () -> T): Single<T> = Single
    .fromCallable { callable() }
    .subscribeOn(Schedulers.computation())
    .observeOn(AndroidSchedulers.mainThread())

/**
 * Used from doOnEach, which sees onNext, onError and onComplete as Notification objects. Each kind
 * is routed to the matching log helper.
 */
inline fun <T> debugLogOnEach(tag: String, msg: String, notification: Notification<T>): Int =
    when {
        notification.isOnNext -> dLogNext(tag, msg, notification.value)
        notification.isOnError -> dLogError(tag, msg, notification.error)
        notification.isOnComplete -> vLogCompleted(tag, msg)
        else -> TODO()
    }

/**
 * f formats the item. value!! is needed because Notification.value is nullable in its type,
 * although an onNext notification carries an item.
 */
inline fun <T> debugLogOnEach(tag: String, msg: String, notification: Notification<T>, f: (T) -> String): Int =
    when {
        notification.isOnNext -> Log.d(tag, "$msg [Next: ${f(notification.value!!)}]")
        notification.isOnError -> dLogError(tag, msg, notification.error)
        notification.isOnComplete -> vLogCompleted(tag, msg)
        else -> TODO()
    }

/**
 * Every label goes to logger with no tag and no canLog check, so the caller decides where and
 * whether to print.
 */
fun <T> Observable<T>.debugLog(logger: (String) -> Unit) =
    this
        .doOnSubscribe { logger("[Subscribe]") }
        .doOnDispose { logger("[Dispose]") }
        .doOnEach { notification ->
            val text = when {
                notification.isOnNext -> "[Next: ${notification.value!!}]"
                notification.isOnError -> "[Error: ${notification.error}]"
                notification.isOnComplete -> "[Complete]"
                else -> TODO()
            }
            logger(text)
        }

fun Completable.debugLog(logger: (String) -> Unit) =
    this
        .doOnSubscribe { logger("[Subscribe]") }
        .doOnComplete { logger("[Complete]") }
        .doOnError { logger("[Error: $it]") }
        .doOnDispose { logger("[Dispose]") }

/**
 * Hooks are applied in the order doOnEach, doOnDispose, doOnSubscribe. That makes doOnSubscribe
 * the outermost, so the subscribe line is logged before any event.
 */
fun <T> Observable<T>.debugLog(tag: String, msg: String): Observable<T> {
    var chain = this
    if (canLog) {
        chain = chain.doOnEach { debugLogOnEach(tag, msg, it) }
        chain = chain.doOnDispose { vLogDisposed(tag, msg) }
        chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    }
    return chain
}

fun <T : Any> Observable<T>.debugLog(tag: String, msg: String, f: (T) -> String): Observable<T> {
    var chain = this
    if (canLog) {
        chain = chain.doOnEach { debugLogOnEach(tag, msg, it, f) }
        chain = chain.doOnDispose { vLogDisposed(tag, msg) }
        chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    }
    return chain
}

/**
 * Unlike the Observable version, no hook is added for cancellation, so it is not logged.
 */
fun <T> Flowable<T>.debugLog(tag: String, msg: String): Flowable<T> {
    var chain = this
    if (canLog) {
        chain = chain.doOnEach { debugLogOnEach(tag, msg, it) }
        chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    }
    return chain
}

/**
 * The error is logged at debug level without the stack trace, unlike onErrorLog, which uses Log.w
 * with the Throwable.
 */
fun <T> Single<T>.debugLog(tag: String, msg: String): Single<T> {
    var chain = this
    if (canLog) {
        chain = chain
            .doOnSuccess { Log.d(tag, "$msg [Success: $it]") }
            .doOnError { Log.d(tag, "$msg [Error: $it]") }
        chain = chain.doOnDispose { vLogDisposed(tag, msg) }
        chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    }
    return chain
}

/**
 * doOnComplete covers the empty case. A Maybe ends with exactly one of success, error or
 * completion.
 */
fun <T> Maybe<T>.debugLog(tag: String, msg: String): Maybe<T> {
    var chain = this
    if (canLog) {
        chain = chain
            .doOnSuccess { Log.d(tag, "$msg [Success: $it]") }
            .doOnError { Log.d(tag, "$msg [Error: $it]") }
            .doOnComplete { Log.d(tag, "$msg [Completed]") }
        chain = chain.doOnDispose { vLogDisposed(tag, msg) }
        chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    }
    return chain
}

fun Completable.debugLog(tag: String, msg: String): Completable {
    var chain = this
    if (canLog) {
        chain = chain
            .doOnComplete { Log.d(tag, "$msg [Completed]") }
            .doOnError { Log.d(tag, "$msg [Error: $it]") }
        chain = chain.doOnDispose { vLogDisposed(tag, msg) }
        chain = chain.doOnSubscribe { vLogSubscribe(tag, msg) }
    }
    return chain
}

/** Only logs the error. */
fun Completable.onErrorLog(tag: String, msg: String) = this
    .doOnError { Log.w(tag, "$msg [Error: $it]", it) }

/**
 * Besides the warning log, CodeUtils.toast receives "<msg>: <error>". Both run on whichever thread
 * delivers the error.
 */
fun Completable.onErrorLogToast(tag: String, msg: String) = this
    .doOnError {
        Log.w(tag, "$msg [Error: $it]", it)
        CodeUtils.toast("$msg: $it")
    }

/** Only logs the error. */
fun <T> Single<T>.onErrorLog(tag: String, msg: String) = this
    .doOnError { Log.w(tag, "$msg [Error: $it]", it) }

/**
 * Zipping with three fixed delays allows only three retries, waiting 5, 10 and 20 seconds. The
 * trailing -1 then passes the fourth error on.
 */
fun <T> Observable<T>.retryWithBackoff(tag: String, message: String): Observable<T> {
    // retryWhen resubscribes each time the returned stream emits. Observable.timer emits once
    // after sec seconds, so each retry waits that long, and zipWith uses one schedule entry per
    // error.
    return this.retryWhen { attempts ->
        val seconds = Observable.just(5, 10, 20, -1)
        attempts
            .zipWith(seconds) { err, sec -> Pair(err, sec) }
            .flatMap { (err, sec) ->
                if (sec == -1) return@flatMap Observable.error<Long>(err)
                Log.i(tag, "$message: delay retry by $sec second(s) - $err")
                Observable.timer(sec.toLong(), TimeUnit.SECONDS)
            }
    }
}

/**
 * Retries without limit: every error waits delay in timeUnit, then resubscribes. When tag is set
 * but message is null, the log text starts with "null".
 */
fun <T> Observable<T>.retryWithDelay(delay: Long, timeUnit: TimeUnit, tag: String? = null, message: String? = null): Observable<T> =
    this.retryWhen { attempts ->
        attempts.flatMap {
            if (tag != null) Log.w(tag, "$message: retrying in $delay $timeUnit", it)
            Observable.timer(delay, timeUnit)
        }
    }

/**
 * Single.retryWhen hands over its errors as a Flowable, hence Flowable.timer here instead of
 * Observable.timer.
 */
fun <T> Single<T>.retryWithDelay(delay: Long, timeUnit: TimeUnit, tag: String? = null, message: String? = null): Single<T> =
    this.retryWhen { attempts ->
        attempts.flatMap {
            if (tag != null) Log.w(tag, "$message: retrying in $delay $timeUnit", it)
            Flowable.timer(delay, timeUnit)
        }
    }

/**
 * LongArray(tries) { delay } builds a fixed schedule. For example, tries = 3 and delay = 2 gives
 * [2, 2, 2] seconds: three retries, then the fourth error is passed on. With tries = 0 the first
 * error is passed on at once.
 */
fun <T> Single<T>.retryWithDelay(tag: String, msg: String, tries: Int = 20, delay: Long = 1L, retryIf: ((Throwable) -> Boolean)? = null): Single<T> =
    this.retryWhen { attempts ->
        attempts.internalRetry(LongArray(tries) { delay }, TimeUnit.SECONDS, tag, msg, retryIf)
    }

/**
 * Emits one delay per request and never completes. States 0 to 4 give 0, 1, 5, 10 and 30, then 60
 * * (state - 4), so state 5 gives 60 and state 6 gives 120. The caller chooses the unit;
 * retryWithFlowable's default pairs it with minutes.
 */
private fun infiniteMinuteObservable(): Flowable<Long> = Flowable.generate(
    Callable { 0L },
    BiFunction { state: Long, emitter: Emitter<Long> ->
        emitter.onNext(
            when (state) {
                0L -> 0L
                1L -> 1L
                2L -> 5L
                3L -> 10L
                4L -> 30L
                else -> 60 * (state - 4)
            }
        )
        state + 1
    })

/**
 * Delays are used in order, and the last one repeats forever: (1, 5) gives 1, 5, 5, 5 and so on.
 * With no delays, delays.last() throws NoSuchElementException on the first request.
 */
fun infiniteFlowable(vararg delays: Long): Flowable<Long> =
    Flowable.generate(
        Callable { 0L },
        BiFunction { state: Long, emitter: Emitter<Long> ->
            emitter.onNext(delays.getOrNull(state.toInt()) ?: delays.last())
            state + 1
        })

/**
 * Through zipWith, each error pulls one value from delayEmitter. With the default endless
 * schedule, retries continue until disposed or retryIf refuses.
 */
fun <T : Any> Single<T>.retryWithFlowable(
    tag: String,
    message: String?,
    timeUnit: TimeUnit = TimeUnit.MINUTES,
    delayEmitter: Flowable<Long> = infiniteMinuteObservable()
): Single<T> = this.retryWhen { attempts ->
    attempts.internalRetry(delayEmitter, timeUnit, tag, message)
}

/**
 * Same as the Single overload, driven by the Completable's Flowable of errors.
 */
fun Completable.retryWithFlowable(
    tag: String,
    message: String?,
    timeUnit: TimeUnit = TimeUnit.MINUTES,
    delayEmitter: Flowable<Long> = infiniteMinuteObservable()
): Completable = this.retryWhen { attempts ->
    attempts.internalRetry(delayEmitter, timeUnit, tag, message)
}

/**
 * A finite schedule: one retry per entry, then the next error is passed on.
 */
fun <T> Single<T>.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Single<T> =
    this.retryWhen { attempts -> attempts.internalRetry(delays, timeUnit, tag, message) }

/**
 * The last delay repeats, so retries never stop on their own.
 */
fun <T> Single<T>.retryWithDelaysInf(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Single<T> =
    this.retryWhen { attempts -> attempts.internalRetry(infiniteFlowable(*delays), timeUnit, tag, message) }

fun <T> Observable<T>.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Observable<T> =
    this.retryWhen { attempts -> attempts.internalRetry(delays, timeUnit, tag, message) }

fun Completable.retryWithDelays(tag: String? = null, message: String? = null, timeUnit: TimeUnit, vararg delays: Long): Completable =
    this.retryWhen { attempts -> attempts.internalRetry(delays, timeUnit, tag, message) }

/**
 * Unlike the other retryWithDelays variants, delays is a plain LongArray and comes before the
 * optional tag and msg.
 */
fun Completable.retryWithDelaysInf(timeUnit: TimeUnit, delays: LongArray, tag: String? = null, msg: String? = null): Completable =
    this.retryWhen { attempts -> attempts.internalRetry(infiniteFlowable(*delays), timeUnit, tag, msg) }

/**
 * zipWith pairs the nth error with the nth delay. With delays [1, 2], the first error waits 1, the
 * second waits 2, and the third meets -1 and is passed on. If retryIf returns false, the error is
 * passed on at once; with retryIf null, null == false is false, so it retries. A delay equal to -1
 * inside delays also ends retrying.
 */
fun Observable<Throwable>.internalRetry(delays: LongArray, timeUnit: TimeUnit, tag: String? = null, message: String? = null, retryIf: ((Throwable) -> Boolean)? = null): Observable<Long> {
    // -1 marks the end of the delays: the error is then let through
    val timerObservable = Observable
        .fromIterable(delays.toList())
        .concatWith(Observable.just(-1L))
    // The timer's emission is what tells retryWhen to resubscribe. An Observable.error instead
    // ends the handler, and with it the source, with that error.
    return this
        .zipWith(timerObservable) { error, delay -> error to delay }
        .flatMap { (error, delay) ->
            if (delay == -1L || retryIf?.invoke(error) == false) {
                Observable.error<Long>(error)
            } else {
                if (tag != null) Log.i(tag, "$message: delay retry by $delay $timeUnit - $error")
                Observable.timer(delay, timeUnit)
            }
        }
}

/**
 * Same logic for Single and Completable, whose retryWhen passes errors as a Flowable. An endless
 * delays Flowable never yields the -1 marker, so only retryIf can stop the retries.
 */
fun Flowable<Throwable>.internalRetry(
    delays: Flowable<Long>,
    timeUnit: TimeUnit,
    tag: String? = null,
    message: String? = null,
    retryIf: ((Throwable) -> Boolean)? = null
): Flowable<Long> {
    // -1 marks the end of the delays: the error is then let through
    val timerObservable = delays
        .concatWith(Flowable.just(-1L))
    return this
        .zipWith(timerObservable) { error, delay -> error to delay }
        .flatMap { (error, delay) ->
            if (delay == -1L || retryIf?.invoke(error) == false) {
                Flowable.error<Long>(error)
            } else {
                if (tag != null) Log.i(tag, "$message: delay retry by $delay $timeUnit - $error")
                Flowable.timer(delay, timeUnit)
            }
        }
}

/**
 * The -1 end marker is appended by the Flowable overload this delegates to.
 */
fun Flowable<Throwable>.internalRetry(delays: LongArray, timeUnit: TimeUnit, tag: String? = null, message: String? = null, retryIf: ((Throwable) -> Boolean)? = null): Flowable<Long> {
    val timerObservable = Flowable
        .fromIterable(delays.toList())
    return this.internalRetry(timerObservable, timeUnit, tag, message, retryIf)
}

/**
 * Adapts Kotlin lambdas to RxJava's Callable and BiFunction. As Flowable.generate requires,
 * generator may call onNext at most once per call, and it returns the next state.
 */
fun <T, S : Any> Flowables.generate(initialState: () -> S, generator: (S, Emitter<T>) -> S): Flowable<T> = Flowable
    .generate(Callable { initialState() }, BiFunction<S, Emitter<T>, S> { state, emitter ->
        generator(state, emitter)
    })

/**
 * observeOn moves only downstream events (items, errors and completion) to the main thread.
 */
fun <T> Observable<T>.onUiThread(): Observable<T> = this.observeOn(AndroidSchedulers.mainThread())
fun <T> Maybe<T>.onUiThread(): Maybe<T> = this.observeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.onUiThread(): Single<T> = this.observeOn(AndroidSchedulers.mainThread())
fun Completable.onUiThread(): Completable = this.observeOn(AndroidSchedulers.mainThread())

/**
 * Downstream events move to the computation pool; upstream work stays where it was.
 */
fun <T> Observable<T>.onBgThread(): Observable<T> = this.observeOn(Schedulers.computation())
fun <T> Maybe<T>.onBgThread(): Maybe<T> = this.observeOn(Schedulers.computation())
fun <T> Single<T>.onBgThread(): Single<T> = this.observeOn(Schedulers.computation())
fun Completable.onBgThread(): Completable = this.observeOn(Schedulers.computation())

/**
 * subscribeOn moves the subscription and therefore the upstream's work. When a chain has several
 * subscribeOn calls, the one nearest the source wins.
 */
fun <T> Observable<T>.subOnIo(): Observable<T> = this.subscribeOn(Schedulers.io())
fun <T> Maybe<T>.subOnIo(): Maybe<T> = this.subscribeOn(Schedulers.io())
fun <T> Single<T>.subOnIo(): Single<T> = this.subscribeOn(Schedulers.io())
fun Completable.subOnIo(): Completable = this.subscribeOn(Schedulers.io())

fun <T> Observable<T>.subOnBg(): Observable<T> = this.subscribeOn(Schedulers.computation())
fun <T> Maybe<T>.subOnBg(): Maybe<T> = this.subscribeOn(Schedulers.computation())
fun <T> Single<T>.subOnBg(): Single<T> = this.subscribeOn(Schedulers.computation())
fun Completable.subOnBg(): Completable = this.subscribeOn(Schedulers.computation())

fun <T> Observable<T>.subOnUI(): Observable<T> = this.subscribeOn(AndroidSchedulers.mainThread())
fun <T> Maybe<T>.subOnUI(): Maybe<T> = this.subscribeOn(AndroidSchedulers.mainThread())
fun <T> Single<T>.subOnUI(): Single<T> = this.subscribeOn(AndroidSchedulers.mainThread())
fun Completable.subOnUI(): Completable = this.subscribeOn(AndroidSchedulers.mainThread())

/**
 * onUiThread comes first, so the callback and everything after it in the chain run on the main
 * thread.
 */
fun <T> Observable<T>.doOnNextUI(onNext: (T) -> Unit): Observable<T> = this.onUiThread().doOnNext { onNext(it) }
fun <T> Single<T>.doOnSuccessUI(onSuccess: (T) -> Unit): Single<T> = this.onUiThread().doOnSuccess { onSuccess(it) }
fun <T> Maybe<T>.doOnSuccessUI(onSuccess: (T) -> Unit): Maybe<T> = this.onUiThread().doOnSuccess { onSuccess(it) }
fun Completable.doOnCompleteUI(onComplete: () -> Unit): Completable = this.onUiThread().doOnComplete { onComplete() }

fun <T> Observable<T>.doOnErrorUI(onError: (Throwable) -> Unit): Observable<T> = this.onUiThread().doOnError { onError(it) }
fun <T> Single<T>.doOnErrorUI(onError: (Throwable) -> Unit): Single<T> = this.onUiThread().doOnError { onError(it) }
fun <T> Maybe<T>.doOnErrorUI(onError: (Throwable) -> Unit): Maybe<T> = this.onUiThread().doOnError { onError(it) }
fun Completable.doOnErrorUI(onError: (Throwable) -> Unit): Completable = this.onUiThread().doOnError { onError(it) }

/**
 * inWholeMilliseconds truncates, so 1.9 ms becomes 1 ms. A TimeoutException raised by timeout is
 * replaced through mapToTimeoutException.
 */
@ExperimentalTime
fun <T> Observable<T>.timeout(duration: Duration, tag: String, msg: String): Observable<T> {
    return this
        .timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        .mapError(mapToTimeoutException(tag, msg))
}

@ExperimentalTime
fun <T> Single<T>.timeout(duration: Duration, tag: String, msg: String): Single<T> {
    return this
        .timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        .mapError(mapToTimeoutException(tag, msg))
}

@ExperimentalTime
fun <T> Maybe<T>.timeout(duration: Duration, tag: String, msg: String): Maybe<T> {
    return this
        .timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        .mapError(mapToTimeoutException(tag, msg))
}

@ExperimentalTime
fun Completable.timeout(duration: Duration, tag: String, msg: String): Completable {
    return this
        .timeout(duration.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        .mapError(mapToTimeoutException(tag, msg))
}

/**
 * Uses the duration's value and asTimeUnit directly, without conversion.
 */
fun <T> Observable<T>.timeout(duration: CFDuration, tag: String, msg: String): Observable<T> {
    return this
        .timeout(duration.value, duration.asTimeUnit)
        .mapError(mapToTimeoutException(tag, msg))
}

fun <T> Single<T>.timeout(duration: CFDuration, tag: String, msg: String): Single<T> {
    return this
        .timeout(duration.value, duration.asTimeUnit)
        .mapError(mapToTimeoutException(tag, msg))
}

fun <T> Maybe<T>.timeout(duration: CFDuration, tag: String, msg: String): Maybe<T> {
    return this
        .timeout(duration.value, duration.asTimeUnit)
        .mapError(mapToTimeoutException(tag, msg))
}

fun Completable.timeout(duration: CFDuration, tag: String, msg: String): Completable {
    return this
        .timeout(duration.value, duration.asTimeUnit)
        .mapError(mapToTimeoutException(tag, msg))
}

/**
 * Only a TimeoutException is wrapped: the new one has the message "<tag>: <msg>" and takes the
 * original as its cause. Any other error is returned unchanged.
 */
fun mapToTimeoutException(tag: String, msg: String): (Throwable) -> Throwable {
    return { if (it is TimeoutException) TimeoutException("$tag: $msg").apply { initCause(it) } else it }
}

/** Like distinctUntilChanged, but a repeated value passes again once [timeout] has elapsed since the last change. */
fun <T> Observable<T>.distinctUntilChangedWithTimeout(timeout: Long, unit: TimeUnit): Observable<T> {
    // share() lets the data and the window boundary use one upstream subscription. The boundary
    // restarts a timer on every distinct change, and when the timer fires a new window opens with
    // a fresh distinctUntilChanged. With a 1 s timeout, A at 0 s passes, A at 0.5 s is dropped,
    // the timer fires at 1 s, and A at 1.2 s passes.
    val shared = this.share()
    return shared
        .window(
            shared
                .distinctUntilChanged()
                .switchMap { Observable.timer(timeout, unit) }

        )
        .switchMap { it.distinctUntilChanged() }
}

/**
 * Same as above, except comparer decides when two items count as equal, for both the boundary and
 * the window filter.
 */
fun <T> Observable<T>.distinctUntilChangedWithTimeout(timeout: Long, unit: TimeUnit, comparer: (T, T) -> Boolean): Observable<T> {
    val shared = this.share()
    return shared
        .window(
            shared
                .distinctUntilChanged { t1, t2 -> comparer(t1, t2) }
                .switchMap { Observable.timer(timeout, unit) }
        )
        .switchMap { it.distinctUntilChanged { t1, t2 -> comparer(t1, t2) } }
}

/**
 * null becomes an empty Maybe; any other value becomes a one-item Maybe.
 */
fun <T> T?.toRxMaybe(): Maybe<T> = this?.let { Maybe.just(it) } ?: Maybe.empty<T>()
fun <T> T.toRxSingle(): Single<T> = Single.just(this)

/**
 * Reading before the subject has a value makes value!! throw NullPointerException. Writing emits
 * the value to all current subscribers.
 */
var <T : Any> BehaviorSubject<T>.v: T
    get() = value!!
    set(value) {
        onNext(value)
    }

/**
 * hasRun is created once per doOnFirst call, so it belongs to the returned Observable. f runs for
 * the first item of whichever subscription delivers one first, and not for later subscriptions.
 * compareAndSet keeps this so when items arrive on several threads.
 */
fun <T> Observable<T>.doOnFirst(f: (T) -> Unit): Observable<T> {
    val hasRun = AtomicBoolean(false)
    return this.doOnNext {
        if (hasRun.compareAndSet(false, true)) {
            f(it)
        }
    }
}

/**
 * switchMap disposes the previous inner stream on every new Boolean. true starts mapper(), and
 * false stops it and waits with never(); a repeated true restarts mapper().
 */
fun <T> Observable<Boolean>.flatMapWhenTrue(mapper: () -> Observable<T>): Observable<T> {
    return this
        .switchMap {
            if (it == true) mapper() else Observable.never()
        }
}

/**
 * Same switching as flatMapWhenTrue, but the inner work is a Completable, so no items are emitted.
 */
fun Observable<Boolean>.flatMapWhenTrueCompletable(mapper: () -> Completable): Completable {
    return this
        .switchMapCompletable {
            if (it == true) mapper() else Completable.never()
        }
}

fun <T> Observable<Boolean>.flatMapWhenTrueSingle(mapper: () -> Single<T>): Observable<T> {
    return this
        .switchMapSingle {
            if (it == true) mapper() else Single.never()
        }
}

fun <T> Observable<Boolean>.flatMapWhenTrueMaybe(mapper: () -> Maybe<T>): Observable<T> {
    return this
        .switchMapMaybe {
            if (it == true) mapper() else Maybe.never()
        }
}

/**
 * When the Boolean is false, a single Optional(null) is emitted, so downstream sees the switch-off
 * instead of silence.
 */
fun <T> Observable<Boolean>.flatMapWhenTrueOrNull(mapper: () -> Observable<T>): Observable<Optional<T>> {
    return this
        .switchMap {
            if (it == true) mapper().mapOptional { it } else Observable.just(Optional(null))
        }
}

fun <T> Observable<Boolean>.flatMapWhenTrueOrNullSingle(mapper: () -> Single<T>): Observable<Optional<T>> {
    return this
        .switchMapSingle {
            if (it == true) mapper().mapOptional { it } else Single.just(Optional(null))
        }
}

/**
 * Returns the Timed value's time converted to milliseconds.
 */
fun <T> Timed<T>.millis() = this.time(TimeUnit.MILLISECONDS)


/**
 * An error becomes a failure item followed by completion, so the stream never ends with onError.
 */
fun <T> Observable<T>.toCFResult(): Observable<CFResult<T>> = this
    .map<CFResult<T>> { CFResult.success(it) }
    .onErrorReturn { CFResult.failure(it) }

fun <T> Single<T>.toCFResult(): Single<CFResult<T>> = this
    .map<CFResult<T>> { CFResult.success(it) }
    .onErrorReturn { CFResult.failure(it) }

/**
 * An empty Maybe becomes success(null), so the result always yields one item unless disposed.
 */
fun <T> Maybe<T>.toCFResult(): Maybe<CFResult<T>> = this
    .map<CFResult<T>> { CFResult.success(it) }
    .defaultIfEmpty(CFResult.success(null))
    .onErrorReturn { CFResult.failure(it) }

/**
 * Only the first item is timed: the timer must not fire before it arrives. Later items get
 * Observable.never() as their indicator, so they never time out. The timer is cold, so each
 * subscription starts its own.
 */
fun <T> Observable<T>.timeoutFirst(delay: CFDuration, tag: String, msg: String): Observable<T> {
    val delaySelector = Observable.timer(delay.value, delay.asTimeUnit)
    return this
        .timeout<Long, Unit>(delaySelector, Function<T, ObservableSource<Unit>> { Observable.never<Unit>() })
        .mapError(mapToTimeoutException(tag, msg))
}

/**
 * Every subscriber first gets Optional(null), then one Optional per item.
 */
fun <T> Observable<T>.makeOptionalAndStartWithNull(): Observable<Optional<T>> = this.map { Optional<T>(it) }.startWith(Optional(null))
fun <T> Observable<Optional<T>>.startWithNull(): Observable<Optional<T>> = this.startWith(Optional(null))

@CheckReturnValue
@SchedulerSupport(SchedulerSupport.NONE)
fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any> Observables.combineLatest(source1: Observable<T1>,
                                                                       source2: Observable<T2>,
                                                                       source3: Observable<T3>,
                                                                       source4: Observable<T4>): Observable<Quad<T1, T2, T3, T4>> {
    // Nothing is emitted until each of the four sources has emitted once. After that, every
    // emission from any source yields a Quad of the latest values.
    return Observable.combineLatest(source1, source2, source3, source4,
        Function4<T1, T2, T3, T4, Quad<T1, T2, T3, T4>> { t1, t2, t3, t4 -> Quad(t1, t2, t3, t4) })
}

/**
 * Items of this that arrive before observable has emitted are dropped. Afterwards each item is
 * replaced by observable's latest value.
 */
fun <T, R> Observable<T>.replaceWithLatestFrom(observable: Observable<R>): Observable<R> = this.withLatestFrom(observable, BiFunction<T, R, R> { _, latest -> latest })
