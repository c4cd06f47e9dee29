/*
 * Checks the app's Rx retry and error-logging extensions against a virtual clock. setUp swaps the
 * computation scheduler for a TestScheduler, so delays pass only through advanceTimeBy, and it
 * collects any error that reaches RxJavaPlugins. tearDown resets both. The shared failing
 * Completable counts its subscriptions, so each test can read how many attempts ran and which
 * attempt's error came out. Log assertions read ShadowLog, which is cleared before every test.
 */
package com.renleren.common.extensions

import android.util.Log
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** J10 (Rx helpers): the retry and error-logging rules the app's chains rest on. */
@RunWith(RobolectricTestRunner::class)
class ObservableExtensionsTest {
    private val scheduler = TestScheduler()
    private val unhandled = mutableListOf<Throwable>()
    private val count = AtomicInteger()

    /** Fails every subscription with "fail <n>", n counting subscriptions. */
    private val failing = Completable.defer { Completable.error(IOException("fail ${count.incrementAndGet()}")) }

    private fun logs(type: Int) = ShadowLog.getLogs().filter { it.type == type }.map { it.msg }

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        RxJavaPlugins.setErrorHandler { unhandled += it }
        ShadowLog.clear()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    // As CheckinNoniusRepository pings the Nonius URL
    @Test
    fun retryWithDelays_waitsEachDelayThenFailsWithTheLastError() {
        // The delays are 1 s and then 2 s. Attempt 1 runs at once, attempt 2 at 1 s and attempt 3
        // at 3 s. No delay remains after that, so attempt 3's error ends the chain.
        val test = failing.retryWithDelays("T", "Ping URL", TimeUnit.SECONDS, 1, 2).test()
        // At 999 ms the first delay has not yet passed, so only one attempt has run.
        scheduler.advanceTimeBy(999, TimeUnit.MILLISECONDS)
        assertEquals(1, count.get())
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS)
        assertEquals(2, count.get())
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS)
        assertEquals(3, count.get())
        test.assertError { it.message == "fail 3" }
        assertTrue(logs(Log.INFO).contains("Ping URL: delay retry by 2 SECONDS - java.io.IOException: fail 2"))
    }

    @Test
    fun retryWithBackoff_waitsThreeDelaysThenFailsWithTheFourthError() {
        val test = failing.toObservable<Unit>().retryWithBackoff("T", "Load").test()
        // 35 s is long enough for all three backoff delays, which gives four attempts.
        scheduler.advanceTimeBy(35, TimeUnit.SECONDS)
        assertEquals(4, count.get())
        test.assertError { it.message == "fail 4" }
    }

    @Test
    fun retryWithDelaysInf_repeatsTheLastDelayUntilSuccess() {
        // The single 1 s delay repeats. Failing attempts 1 to 4 run at 0, 1, 2 and 3 s, and
        // attempt 5 succeeds at 4 s.
        val test = Completable.defer { if (count.incrementAndGet() < 5) Completable.error(IOException()) else Completable.complete() }
            .retryWithDelaysInf(TimeUnit.SECONDS, longArrayOf(1), "T", "Retry").test()
        scheduler.advanceTimeBy(3, TimeUnit.SECONDS)
        assertEquals(4, count.get())
        test.assertNotTerminated()
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        test.assertComplete()
    }

    @Test
    fun retryWithDelay_givesUpAtOnceWhenRetryIfRefuses() {
        // retryIf rejects IllegalStateException, so the first error passes through with no delay
        // and no time advance.
        Single.defer { Single.error<Int>(IllegalStateException("no ${count.incrementAndGet()}")) }
            .retryWithDelay("T", "Load", retryIf = { it !is IllegalStateException })
            .test()
            .assertError { it.message == "no 1" }
    }

    @Test
    fun subscribeRetryOnError_resubscribesTenTimesThenLogsExhaustion() {
        // No time is advanced, so the retries run at once. One attempt plus ten resubscriptions
        // gives eleven, and the final error is logged instead of reaching the plugin handler.
        failing.subscribeRetryOnError("T", "Send")
        assertEquals(11, count.get())
        assertTrue(logs(Log.DEBUG).contains("Send [retries exhausted] [Error: java.io.IOException: fail 11]"))
        assertTrue(unhandled.isEmpty())
    }

    @Test
    fun errorHelpers_swallowTheErrorAndLogIt() {
        Completable.error(IOException("down")).subscribeErrors("T", "Sync")
        Completable.error(IOException("gone")).onErrorLogAndComplete("T", "Clear").test().assertComplete()
        assertTrue(logs(Log.DEBUG).contains("Sync [Error: java.io.IOException: down]"))
        assertTrue(logs(Log.WARN).any { it.startsWith("Clear Error -> Completing.\njava.io.IOException: gone") })
        assertTrue(unhandled.isEmpty())
    }
}
