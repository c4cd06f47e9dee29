/*
 * TimeUtils formats instants as display text and as zone-fixed strings, remembers a target time
 * zone, and keeps TextView clocks refreshed on minute ticks. The target zone lives in a
 * BehaviorSubject that starts as the device zone. updateTimeZone replaces it with the zone the API
 * reports for the entity's location. The local-time methods read the subject's current value. The
 * clock methods pair minuteTicks with small apply functions that format a time and set it on the
 * main thread. Every subscription goes through subscribeLogged, which discards values and only
 * logs errors and lifecycle events.
 */
package com.zalletra.util

import android.content.Context
import android.graphics.Path
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.renleren.common.extensions.FormatterCache
import com.renleren.common.extensions.canLog
import com.renleren.common.utils.CodeUtils
import com.renleren.common.utils.CompoundPlacement
import com.renleren.common.utils.Image
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.minuteTicks
import com.zalletra.services.API
import com.zalletra.services.EntityRepository
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindUntilEvent

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.subjects.BehaviorSubject

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.GregorianCalendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone

import kotlin.math.roundToInt

import org.koin.standalone.KoinComponent
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId

object TimeUtils: KoinComponent {

    private val TAG: String = TimeUtils.javaClass.simpleName

    /**
     * Captures the default locale's short time style when it is built, so it goes stale after a
     * locale change until resetFormattersLocale rebuilds it; zone-specific callers clone it
     * instead of changing it.
     */
    private var shortTimeFormatter: DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

    /**
     * Millisecond ISO-style pattern with no zone designator; init pins it to UTC, so the text
     * means UTC only by convention. It is a public var, so replacing it also changes getNowDate,
     * getDateAsString and parseISO8601.
     */
    var df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
    /**
     * These three use Locale.US so digits and month abbreviations stay the same whatever the
     * device language is; they format in the device zone.
     */
    private var readableDateTimeFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private var simpleDateFormat =  SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val monthFormat =  SimpleDateFormat("MMM", Locale.US)

    init {
        // Fixes df's zone, so ISO strings are written and parsed as UTC; readableDateTimeFormat,
        // simpleDateFormat and monthFormat keep the device zone.
        df.timeZone = SimpleTimeZone(0, "UTC")
    }

    /**
     * Created on first use by getFormattedDateToDate and reused after that; its StringBuilder is
     * emptied before each range is written.
     */
    private var formatter: Formatter? = null

    /**
     * A BehaviorSubject always holds a value, so firstOrError in the readers emits at once: the
     * device default until updateTimeZone publishes another zone.
     */
    private val timeZone: BehaviorSubject<TimeZone> by lazy {
        BehaviorSubject.createDefault(TimeZone.getDefault())
    }

    /**
     * Rebuilds the short time format so a change of locale takes effect.
     */
    fun resetFormattersLocale() {
        shortTimeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT)
    }

    /**
     * Any failure yields null, including text that lacks the milliseconds part. As with
     * DateFormat.parse(String), characters after a matching prefix are ignored.
     */
    fun parseISO8601(string: String): Date? {
        return try {
            df.parse(string)
        } catch (e: Exception) {
            null
        }

    }

    /**
     * fromCallable defers the work until subscription, so each subscriber gets the time at that
     * moment. With withWeekDay, a result reads like "MON, 3:45 PM" after uppercasing in the
     * default locale.
     */
    private fun getFormattedCityTime(tz: TimeZone, withWeekDay: Boolean = false): Single<String> {
        return Single.fromCallable {
            val calendar = GregorianCalendar(tz)
            // shortTimeFormatter is shared, so the zone is set on a copy of it: the local clock
            // keeps the device zone, and callers on other threads don't change each other's zone.
            val timeFormatter = shortTimeFormatter.clone() as DateFormat
            timeFormatter.timeZone = tz
            // calendar.time is simply the current instant; only the cloned formatter's zone
            // decides the wall-clock hours shown.
            var time = timeFormatter.format(calendar.time)
            if (withWeekDay) time = String.format("%s, %s", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), time)
            time.uppercase(Locale.getDefault())
        }
    }

    /**
     * Same text as getFormattedCityTime, but the zone is whatever the subject holds when the
     * Single is subscribed.
     */
    fun getFormattedLocalTime(withWeekDay: Boolean = false): Single<String> {
        return timeZone
                .firstOrError()
                .map { tz ->
                    val calendar = GregorianCalendar(tz)
                    // A copy of the shared formatter takes the zone, as in getFormattedCityTime.
                    val timeFormatter = shortTimeFormatter.clone() as DateFormat
                    timeFormatter.timeZone = tz
                    var time = timeFormatter.format(calendar.time)
                    if (withWeekDay) time = String.format("%s, %s", calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()), time)
                    time.uppercase(Locale.getDefault())
                }
    }

    /**
     * SHORT_IDS lets three-letter IDs such as "EST" resolve in threetenbp; an ID that ZoneId.of
     * still rejects makes the Single fail instead of falling back.
     */
    fun getNewFormattedLocalTime(): Single<String> {
        return timeZone.firstOrError().map{ tz ->
            val currentTime = OffsetDateTime.now(
                    ZoneId.of(tz.id, ZoneId.SHORT_IDS))

            val locale = Locale.getDefault()

            // The text shows the time in the cached zone: the entity's once updateTimeZone has
            // published it.
            currentTime.atZoneSameInstant(ZoneId.of(tz.id, ZoneId.SHORT_IDS)).format(
                    FormatterCache.get(locale, FormatterCache.Style.ShortTime))
        }
    }

    private fun getCityZone(lat: Double, lon: Double): Single<TimeZone> {
        // The API's id goes through TimeZone.getTimeZone, which returns GMT for an id it does not
        // recognise rather than failing.
        return API.getTimeZone(lat, lon).map { id -> TimeZone.getTimeZone(id) }
    }

    /**
     * Nothing is fetched or published until the returned Single is subscribed. Without a location,
     * the device zone is returned and the subject is left as it is.
     */
    fun updateTimeZone(): Single<TimeZone> {
        val location = EntityRepository.getEntity()?.location
        if (location == null) {
            Log.w(TAG, "No EntityLocation; No Coordinate contact on Entity. Returning Default TimeZone.")
            return Single.just(TimeZone.getDefault())
        }
        return API.getTimeZone(location.latitude, location.longitude)
                .map { id ->
                    val tz = TimeZone.getTimeZone(id)
                    // Publishing inside map means the subject changes only on a successful API
                    // reply; an error leaves the previous zone in place.
                    timeZone.onNext(tz)
                    tz
                }
    }

    fun getFormattedDateToDate(start: Calendar, end: Calendar): String {
        // Reusing one Formatter means its buffer must be cleared; otherwise each result would
        // start with the previous range.
        if (formatter == null) formatter = Formatter(StringBuilder())
        else (formatter!!.out() as StringBuilder).setLength(0)

        // Both ends are formatted in start's zone; end's own zone is not used.
        val tz = start.timeZone
        val tzName = tz.id
        // end is passed one millisecond later so the range reaches past end's own instant rather
        // than stopping at it.
        DateUtils.formatDateRange(
                null, formatter, start.timeInMillis, end.timeInMillis + 1,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_ALL,
                tzName)
        val result = formatter!!.toString()

        val locale = Locale.getDefault()
        // In Portuguese, connectors like "X de Y" are collapsed to "X Y". Any other " de " in the
        // text is also removed.
        return if (locale.language == "pt") result.replace(" de ", " ") else result
    }

    fun getFormattedDate(calendar: Calendar): String {
        return getFormattedDateTime(calendar.timeInMillis, false)
    }

    fun getFormattedDate(date: Date): String {
        return getFormattedDateTime(date.time, false)
    }


    fun getFormattedDateTime(calendar: Calendar): String {
        return getFormattedDateTime(calendar.timeInMillis, true)
    }

    fun getFormattedDateTime(date: Date): String {
        return getFormattedDateTime(date.time, true)
    }

    private fun getFormattedTime(date: Date = Date()): String {
        return shortTimeFormatter.format(date)
    }

    fun getFormattedDateTime(timeInMillis: Long, showTime: Boolean): String {
        // The year is always shown; showTime adds a 24-hour clock whatever the device setting is.
        val flags = if (showTime)
            DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or
                    DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_24HOUR
        else
            DateUtils.FORMAT_ABBREV_ALL or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR

        val result = DateUtils.formatDateTime(null, timeInMillis, flags)

        val locale = Locale.getDefault()
        return if (locale.language == "pt") result.replace(" de ", " ") else result
    }

    @JvmStatic
    fun daysDiff(day1: Calendar, day2: Calendar): Int {
        var day1 = day1.clone() as Calendar
        var day2 = day2.clone() as Calendar

        if (day1[Calendar.YEAR] == day2[Calendar.YEAR])
            return Math.abs(day1[Calendar.DAY_OF_YEAR] - day2[Calendar.DAY_OF_YEAR])

        // day1 becomes the one in the later year
        if (day2[Calendar.YEAR] > day1[Calendar.YEAR]) {
            val temp = day2
            day2 = day1
            day1 = temp
        }

        var count = 0
        while (day1[Calendar.YEAR] > day2[Calendar.YEAR]) {
            day1.add(Calendar.YEAR, -1)
            // Each pass moves day1 back one year and adds the length of the year it lands in.
            // Across several years this adds one full year per step.
            count += day1.getActualMaximum(Calendar.DAY_OF_YEAR)
        }
        count -= day2[Calendar.DAY_OF_YEAR]
        count += day1[Calendar.DAY_OF_YEAR]

        return count
    }

    fun getNowDate(): String {
        return df.format(Date())
    }

    fun getDateAsString(date: Date): String {
        return df.format(date)
    }

    fun getDateAsString(calendar: Calendar): String {
        return df.format(calendar.time)
    }

    @JvmStatic
    fun getDateAsStringForHumansAndMachines(date: Date = Date()): String {
        return readableDateTimeFormat.format(date)
    }

    fun getSimpleDateAsStringForHumansAndMachines(date: Date): String {
        return simpleDateFormat.format(date)
    }

    /**
     * The parameter shadows the UTC df property, so the result uses the caller's pattern and zone.
     */
    fun getNowDate(df: SimpleDateFormat): String {
        return df.format(Date(System.currentTimeMillis()))
    }

    fun getMonth(date: Calendar): String {
        return monthFormat.format(date.time)
    }

    /**
     * The disposable is not returned; the chain ends on the owner's ON_DESTROY. Each tick starts a
     * separate Single that sets the text on the main thread.
     */
    @JvmStatic fun simpleUpdateTime(context: Context, lifecycleProvider: LifecycleOwner, timeView: TextView) {
        updateEveryMinute(context, lifecycleProvider){
            getFormattedLocalTime(true)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess { timeView.text = it }
                    .subscribeLogged(TAG, "simpleUpdateTime")
        }
    }

    @JvmStatic fun setupClock(context: Context,
                              lifecycleProvider: LifecycleOwner,
                              textView: TextView,
                              color: Int) {
        textView.setTextColor(color)
        textView.isAllCaps = true
        // The clock starts GONE, and the minute updates below only set text, never visibility.
        textView.visibility = View.GONE

        // Padding is 5dp and the icon is capped at 12dp in both directions, converted to pixels by
        // density and rounded.
        textView.compoundDrawablePadding = (5 * ImageUtils.getDensity()).roundToInt()
        val image=
                Image.icon(R.drawable.ic_clock)
        val radius = (12f * ImageUtils.getDensity()).roundToInt()
        val clipPathForCrop: Path? = null
        image.setCrop(false)
        image.setMaxWidth(radius)
        image.setMaxHeight(radius)
        image.setCrop(true)
        image.setClipPathForCrop(clipPathForCrop)
        image.tint(color).placeOn(textView, CompoundPlacement.LEFT)

        updateEntityClockInTextViewEveryMinute(context, lifecycleProvider, textView)
    }

    @JvmStatic fun updateEntityClockInTextViewEveryMinute(
            context: Context,
            lifecycleProvider: LifecycleOwner,
            textView: TextView): Disposable =
            updateEveryMinute(context, lifecycleProvider){ applyEntityTimeToTextView(textView) }

    /**
     * Not tied to any lifecycle: ticks continue until the caller disposes the returned Disposable.
     */
    @JvmStatic fun updateLocalClockInTextViewEveryMinute(
            context: Context,
            textView: TextView): Disposable =
            updateEveryMinute(context){ applyLocalTimeToTextView(textView)}

    /**
     * The zone is fetched once, the text is cleared when subscription starts, and each tick then
     * formats that zone. An API failure is only logged and the text stays empty.
     */
    @JvmStatic fun updateCityClockInTextViewEveryMinute(
            context: Context,
            textView: TextView,
            lat: Double,
            lon: Double): Disposable =
            getCityZone(lat, lon)
                .doOnSubscribe { textView.text = "" }
                .flatMapCompletable { updateEveryMinuteObs(context) { applyCityTimeToTextView(textView, it) }.ignoreElements() }
                .subscribeLogged(TAG, "updateEveryMinute")

    /**
     * An overload without a lifecycle owner, so the caller must dispose the result to stop the
     * ticks.
     */
    @JvmStatic fun updateEntityClockInTextViewEveryMinute(
            context: Context,
            textView: TextView
    ): Disposable = updateEveryMinute(context) {
            applyEntityTimeToTextView(textView)
     }

    private fun applyCityTimeToTextView(textView: TextView, tz: TimeZone) {
        // A fire-and-forget subscription per tick; it is not kept, so the returned Disposable
        // cannot cancel an update already in flight.
        getFormattedCityTime(tz)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    textView.text = it
                }
                .subscribeLogged(TAG, "setupClock")
    }

    private fun applyEntityTimeToTextView(textView: TextView) {
        getFormattedLocalTime()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { textView.text = it }
                .subscribeLogged(TAG, "setupClock")
    }

    private fun applyLocalTimeToTextView(textView: TextView) {
        // Uses the shared formatter in the device zone, independent of the timeZone subject.
        CodeUtils.runOnUIThread { textView.text = getFormattedTime() }
    }

    // Ticks every minute from each ON_START until ON_STOP, for as long as the owner isn't destroyed.
    @JvmStatic
    private fun updateEveryMinute(
            context: Context,
            lifecycleProvider: LifecycleOwner,
            runnable: () -> Unit
    ): Disposable
    = AndroidLifecycle.createLifecycleProvider(lifecycleProvider).lifecycle()
            .takeUntil { it == Lifecycle.Event.ON_DESTROY }
            .filter { it == Lifecycle.Event.ON_START }
            .flatMap {
                // Each ON_START starts a fresh tick stream that bindUntilEvent ends at ON_STOP, so
                // streams from earlier starts never overlap.
                minuteTicks(context)
                        .bindUntilEvent(lifecycleProvider, Lifecycle.Event.ON_STOP)
            }
            .doOnNext{ runnable() }
            .subscribeLogged(TAG, "updateEveryMinute")

    @JvmStatic
    private fun updateEveryMinute(context: Context, runnable: () -> Unit): Disposable = updateEveryMinuteObs(context, runnable)
            .subscribeLogged(TAG, "updateEveryMinute")

    /**
     * Builds the ticking stream without subscribing, so updateCityClockInTextViewEveryMinute can
     * chain it after its zone lookup.
     */
    private fun updateEveryMinuteObs(context: Context, runnable: () -> Unit): Observable<Unit> =
        minuteTicks(context).doOnNext { runnable() }

    // Subscribes ignoring values, logging subscription/disposal (when enabled) and errors.
    private fun <T> Single<T>.subscribeLogged(tag: String, msg: String): Disposable {
        var single = this
        if (canLog) single = single.doOnSubscribe(logSubscribe(tag, msg))
        if (canLog) single = single.doOnDispose(logDisposed(tag, msg))
        return single.subscribe(Functions.emptyConsumer<T>(), logError(tag, msg))
    }

    private fun Completable.subscribeLogged(tag: String, msg: String): Disposable {
        var completable = this
        if (canLog) completable = completable.doOnSubscribe(logSubscribe(tag, msg))
        if (canLog) completable = completable.doOnDispose(logDisposed(tag, msg))
        return completable.subscribe(Functions.EMPTY_ACTION, logError(tag, msg))
    }

    /**
     * Unlike the Single and Completable versions, this one logs completion and not disposal.
     */
    private fun <T> Observable<T>.subscribeLogged(tag: String, msg: String): Disposable {
        var observable = this
        if (canLog) observable = observable.doOnSubscribe(logSubscribe(tag, msg))
        return observable.subscribe(Functions.emptyConsumer<T>(), logError(tag, msg), logCompleted(tag, msg))
    }

    private fun logSubscribe(tag: String, msg: String) = Consumer<Disposable> {
        Log.v(tag, msg + " [Subscribe]" + (if (CodeUtils.isMainThread()) " [MainThread]" else ""))
    }

    private fun logDisposed(tag: String, msg: String) = Action {
        Log.v(tag, "$msg [Disposed]")
    }

    private fun logCompleted(tag: String, msg: String) = Action {
        Log.d(tag, "$msg: completed")
    }

    /**
     * A CompositeException is split so that each inner cause is logged with its own stack trace.
     */
    private fun logError(tag: String, msg: String) = Consumer<Throwable> { e ->
        if (e is CompositeException) {
            Log.w(tag, "$msg: error: ${e.message}")
            for (inner in e.exceptions) {
                Log.w(tag, "  \\--> $msg: error ${inner.message}", inner)
            }
        } else {
            Log.w(tag, "$msg: error: $e", e)
        }
    }
}
