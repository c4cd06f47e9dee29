/*
 * Shows a weather screen with a large cell for today and three smaller forecast cells, plus a
 * horizontal strip of city tabs when WeatherActivity has cities listed. A caller subscribes to
 * loadForLocation or loadForWeatherCities. Each one defers zipping the current-weather and
 * forecast Singles, and loadForLocation also zips a reverse-geocoded place name. On success they
 * start a clock that updates every minute, then on the UI thread fill the cells through
 * successCurrent and successForecast and reveal the content with updateUI. onViewCreated must run
 * first, because it sets rootView, the forecast cells and currentCity, and one clock Disposable is
 * shared by both load paths.
 */
package com.zalletra.weather

import android.app.Activity
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.renleren.common.extensions.setGone
import com.renleren.common.utils.ImageUtils
import com.renleren.common.utils.Log
import com.renleren.common.utils.UnitUtils
import com.zalletra.R
import com.zalletra.app.AppObservables
import com.zalletra.app.t
import com.zalletra.common.LocationManager
import com.zalletra.concierge.utils.Utils
import com.zalletra.util.TimeUtils
import com.zalletra.weather.views.TodayWeatherCell
import com.zalletra.weather.views.WeatherCell

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Singles

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.runOnUiThread

import kotlin.math.roundToInt

class WeatherFragment : Fragment() {

    companion object {
        private val TAG = WeatherFragment::class.java.simpleName

        /**
         * When current is true, fills the cell with temperature, wind, rounded humidity, the large
         * icon and the full unit name. Wind and humidity are force-unwrapped, so they must be
         * present. Otherwise only min/max and the small icon are set. The asserts run only when
         * JVM assertions are enabled.
         */
        internal fun setWeatherOnCell(weatherCell: WeatherCell, system: UnitUtils.System, weather: Weather, current: Boolean) {
            if (current) {
                val formatTemperature = Utils.formatTemperature(weather.current, system)
                val formatWind = formatWind(weather.wind!!, system)
                weatherCell.currentWithoutUnitMeasurement(formatTemperature, formatWind, weather.humidity!!.roundToInt().toString())
                weatherCell.icon(getLargeIconForName(weather.icon))
                weatherCell.currentTempUnitMeasure = system.temperatureCompleteName()
            } else {
                assert(weather.min != null)
                assert(weather.max != null)
                weatherCell.minMaxWithoutUnitMeasurement(Utils.formatTemperature(weather.min, system), Utils.formatTemperature(weather.max, system))
                weatherCell.icon(getIconForName(weather.icon))
            }
        }

        private fun isToday(d: Date): Boolean = DateUtils.isToday(d.time)
        /**
         * Moves the date back one day and asks whether that is today; for example, a timestamp at
         * 09:00 tomorrow minus 24 h falls at 09:00 today.
         */
        private fun isTomorrow(d: Date): Boolean = DateUtils.isToday(d.time - DateUtils.DAY_IN_MILLIS)

        /**
         * For METRIC the value is multiplied by 3.6 before rounding (5.0 gives "18"). Any other
         * system just rounds the value (5.4 gives "5").
         */
        private fun formatWind(velocity: Double, system: UnitUtils.System): String {
            return if (system == UnitUtils.System.METRIC)
                (velocity * 3.6).roundToInt().toString()
            else
                velocity.roundToInt().toString()
        }

        /**
         * Maps an icon code to a drawable resource id, and several codes share one drawable. A
         * null code returns 0 silently. An unknown code logs a warning with a RuntimeException and
         * also returns 0, so callers must accept 0 as "no icon".
         */
        fun getIconForName(name: String?): Int {
            when (name) {
                "01d" -> return R.drawable.w_clearhotsunny
                "01n" -> return R.drawable.w_clear_night
                "02d" -> return R.drawable.w_fair_day_partly_cloudy
                "02n" -> return R.drawable.w_fair_night
                "03d" -> return R.drawable.w_mostly_cloud_night
                "03n" -> return R.drawable.w_mostly_cloud_night
                "04d" -> return R.drawable.w_mostly_cloud_night
                "04n" -> return R.drawable.w_mostly_cloud_night
                "09d" -> return R.drawable.w_rain
                "09n" -> return R.drawable.w_rain
                "10d" -> return R.drawable.w_chance_of_showers
                "10n" -> return R.drawable.w_chance_of_showers_night
                "11d" -> return R.drawable.w_storm
                "11n" -> return R.drawable.w_storm
                "13d" -> return R.drawable.w_icy_chance_of_snow
                "13n" -> return R.drawable.w_icy_chance_of_snow
                "50d" -> return R.drawable.w_dusthazefogsmoke_smoky
                "50n" -> return R.drawable.w_dusthazefogsmoke_smoky
                null -> return 0
                else -> {
                    Log.w(TAG, RuntimeException("Weather Icon $name not supported!"))
                    return 0
                }
            }
        }

        /**
         * Large variant used only for the current-weather cell. It takes the same codes as
         * getIconForName, but an unknown code falls through to return 0 without logging.
         */
        private fun getLargeIconForName(name: String?): Int {
            when (name) {
                "01d" -> return R.drawable.w_clearhotsunny_l
                "01n" -> return R.drawable.w_clear_night_l
                "02d" -> return R.drawable.w_fair_day_partly_cloudy_l
                "02n" -> return R.drawable.w_fair_night_l
                "03d" -> return R.drawable.w_mostly_cloud_night_l
                "03n" -> return R.drawable.w_mostly_cloud_night_l
                "04d" -> return R.drawable.w_mostly_cloud_night_l
                "04n" -> return R.drawable.w_mostly_cloud_night_l
                "09d" -> return R.drawable.w_rain_l
                "09n" -> return R.drawable.w_rain_l
                "10d" -> return R.drawable.w_chance_of_showers_l
                "10n" -> return R.drawable.w_chance_of_showers_night_l
                "11d" -> return R.drawable.w_storm_l
                "11n" -> return R.drawable.w_storm_l
                "13d" -> return R.drawable.w_icy_chance_of_snow_l
                "13n" -> return R.drawable.w_icy_chance_of_snow_l
                "50d" -> return R.drawable.w_dusthazefogsmoke_smoky_l
                "50n" -> return R.drawable.w_dusthazefogsmoke_smoky_l
                null -> return 0
            }
            return 0
        }
    }


    private lateinit var rootView: ViewGroup
    private lateinit var forecast: List<WeatherCell>
    /**
     * Subscription of the per-minute clock in the today cell. A load replaces it, and onDestroy
     * disposes it.
     */
    private var disposableUpdateTime: Disposable? = null
    /**
     * Resolved lazily from rootView, so reading it before onViewCreated throws because rootView is
     * lateinit.
     */
    val today by lazy { rootView.findViewById(R.id.today) as TodayWeatherCell }
    /**
     * Set only in multi-city mode. bind compares tabs against it, and a tab click replaces it.
     */
    lateinit var currentCity: String
    /**
     * Chooses in updateUI between showing the city strip and centering the top layout with the
     * place name.
     */
    private var multipleCities = false

    private val multipleLocationsView: RecyclerView by lazy {
        rootView.findViewById(R.id.list) as RecyclerView
    }

    /**
     * UiLanguage.localString is force-unwrapped. Two tags are mapped explicitly, and any other is
     * parsed, with the device default used when parsing returns null.
     */
    val locale: Locale by lazy {
        val localString = UiLanguage.localString!!
        Log.d(TAG, "* locale: $localString")

        when (localString) {
            "pt-BR" -> Locale("pt", "BR")
            "en-US" -> Locale.US
            else -> AndroidConciergeUtils.parseLocale(localString)?:Locale.getDefault()
        }
    }

    /**
     * Pattern "EEEE" gives the full weekday name in the chosen locale, e.g. "Monday" for en-US.
     */
    private val monthDayFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("EEEE", locale)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup {
        // attachToRoot is false because the fragment manager adds the view. The ViewGroup cast is
        // relied on again in onViewCreated.
        return inflater.inflate(R.layout.meteo_screen, container, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view as ViewGroup

        // Any configured city switches the screen into multi-city mode.
        multipleCities = WeatherActivity.weatherCities.isNotEmpty()

        // The order of these ids is the order in which forecast days are zipped into cells, and
        // there are exactly three.
        forecast = listOf(R.id.forecast0,
                          R.id.forecast1,
                          R.id.forecast2)
                .asSequence()
                .map { view.findViewById(it) as WeatherCell }
                .toList()
        if (multipleCities) {
            // The first city starts highlighted, because bind compares each tab text with
            // currentCity.
            currentCity = WeatherActivity.weatherCities.first()
            addMultipleCities()
        }
        checkAdvertising()
    }

    private fun addMultipleCities() {
        // Density converts dp to px; at density 2.0 this gives 40 px start and 26 px end padding.
        val startPadding = (20 * ImageUtils.getDensity()).roundToInt()
        val endPadding = (13 * ImageUtils.getDensity()).roundToInt()

        multipleLocationsView.setPadding(startPadding, multipleLocationsView.paddingTop, endPadding, multipleLocationsView.paddingBottom)
        // Lets tabs scroll into the padding instead of being cut at its edge.
        multipleLocationsView.clipToPadding = false

        val dividerItemDecoration = DividerItemDecoration(multipleLocationsView.context, DividerItemDecoration.HORIZONTAL)
        // A transparent rectangle 7 dp wide serves as the gap between tabs, since a horizontal
        // DividerItemDecoration spaces items by the drawable's intrinsic width.
        val shapeDrawable = ShapeDrawable(RectShape())
        shapeDrawable.intrinsicWidth = (7 * ImageUtils.getDensity()).roundToInt()
        shapeDrawable.paint.color = android.graphics.Color.TRANSPARENT
        dividerItemDecoration.setDrawable(shapeDrawable)
        multipleLocationsView.addItemDecoration(dividerItemDecoration)

        multipleLocationsView.adapter = HorizontalAdapterMultipleCities(WeatherActivity.weatherCities, (31 * ImageUtils.getDensity()).roundToInt())
    }

    /**
     * Completable.defer builds the Singles on each subscription rather than at call time. The
     * clock starts from the loader's coordinates on the subscribing thread, while cell updates go
     * to the UI thread. If the fragment has no context, the UI update is skipped without error.
     * The forecast is used as delivered, so it must hold at least three days.
     */
    fun loadForWeatherCities(location: String, loader: MeteoLoader): Completable {
        return Completable.defer {
            Singles.zip(loader.currentWeather(), loader.forecastWeather())
                    .doOnSuccess { (cur, fore) ->
                        loadTimeForCities(loader.lat, loader.lon)
                        context?.runOnUiThread {
                            successCurrent(cur)
                            successForecast(fore)
                            today.currentLocalWeather!!.text = location
                            updateUI()
                        }
                    }.ignoreElement()
        }
    }

    fun loadForLocation(loader: MeteoLoader): Completable {
        return Completable.defer {
            // Thrown inside defer, so the error reaches the subscriber's onError instead of the
            // caller.
            activity ?: throw IllegalArgumentException("Activity does not exist!")

            val resultCurrent = loader.currentWeather()
            val resultForecast = loader.forecastWeather()
            // A failed reverse geocode is logged and replaced by a fallback string, so the zip
            // still succeeds and the weather is shown.
            val resultLocationName = LocationManager.reverseGeocodeLocalityObs(activity!!, loader.lat, loader.lon, locale)
                    .doOnError { e -> Log.w(TAG, "reverseGeocodeLocalityObs. Returning empty string. [Error: $e]", e) }
                    .onErrorReturnItem("")

            Singles.zip(resultCurrent, resultForecast, resultLocationName).doOnSuccess { (cur, fore, location) ->
                loadTimeForLocation()
                context?.runOnUiThread {
                    // The current weather fills the first forecast cell, followed by the forecast days.
                    val days = mutableListOf(cur.weather)
                    // With the current weather placed first, a forecast of two days gives three
                    // entries and passes the size check in successForecast. fore.days is
                    // force-unwrapped.
                    days.addAll(fore.days!!)
                    successCurrent(cur)
                    successForecast(Forecast(fore.metadata, days))
                    today.currentLocalWeather!!.text = location
                    updateUI()
                }
            }.ignoreElement()
        }
    }

    /**
     * The previous clock is disposed first, so switching cities leaves only one clock writing to
     * the time view. The host must be a WeatherActivity or the cast throws.
     */
    internal fun loadTimeForCities(lat: Double, lon: Double) {
        val ctx = activity as WeatherActivity
        disposableUpdateTime?.dispose()

        disposableUpdateTime = TimeUtils.updateCityClockInTextViewEveryMinute(ctx, today.currentTimeWeather!!, lat, lon)
    }

    internal fun loadTimeForLocation() {
        val ctx = activity as WeatherActivity

        // The view lookup and the clock setup run on the main thread, because this is called from
        // doOnSuccess, which may run on another thread.
        ctx.applicationContext.runOnUiThread {
            val currentTimeWeather = today.currentTimeWeather!!
            disposableUpdateTime = TimeUtils.updateEntityClockInTextViewEveryMinute(ctx, currentTimeWeather)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the clock so it no longer writes to views of a destroyed fragment.
        disposableUpdateTime?.dispose()
    }

    private fun successCurrent(r: CurrentWeather) {
        setWeatherOnCell(today, r.metadata.system, r.weather, true)
    }

    /**
     * A null day list leaves the cells untouched, and fewer than three days throws. Extra days are
     * dropped, because zip stops at the three cells. Each cell's icon and temperatures are posted
     * to its activity's UI thread, while the subtitle is set on the calling thread.
     */
    internal fun successForecast(result: Forecast) {
        val system = result.metadata.system
        val days = result.days
        if (days != null) {
            if (days.size < 3) throw IllegalArgumentException("Amount of forecast days != amount of forecast views")

            days.zip(forecast).forEach { (day, cell) ->
                (cell.context as Activity).runOnUiThread {
                    setWeatherOnCell(cell, system, day, false)
                }

                day.timestamp?.let {
                    cell.subtitle(getMonthDay(it))
                }
            }
        }
    }

    /**
     * Hides the spinner and shows the time and main content. In multi-city mode the tab strip is
     * shown; otherwise the top layout is centered and the place name shown.
     */
    internal fun updateUI() {
        (view!!.findViewById<ProgressBar>(R.id.loading).context as Activity).runOnUiThread {
            view!!.findViewById<ProgressBar>(R.id.loading).setGone(true)
            today.currentTimeWeather!!.visibility = View.VISIBLE
            if (multipleCities) {
                multipleLocationsView.visibility = View.VISIBLE
            } else {
                view!!.findViewById<LinearLayout>(R.id.top_layout).gravity = Gravity.CENTER
                today.currentLocalWeather!!.visibility = View.VISIBLE
            }
            view!!.findViewById<FrameLayout>(R.id.frame_layout_content).visibility = View.VISIBLE
        }
    }

    /**
     * Every tab has the fixed height itemH. singleLine limits names to one line, and otherwise to
     * two, with an ellipsis at the end.
     */
    inner class HorizontalAdapterMultipleCities(val items: List<String>, private val itemH: Int, private val singleLine: Boolean = false) : RecyclerView.Adapter<MultipleCitiesVH>() {

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleCitiesVH = MultipleCitiesVH(createTextView(parent))

        private fun createTextView(parent: ViewGroup): TextView = AppCompatTextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemH)
            setTextColor(AppObservables.currentTheme.mainTextColor)
            // A spacing multiplier of 0.9 tightens two-line city names inside the fixed item
            // height.
            setLineSpacing(0F, 0.9F)
            maxLines = if (singleLine) 1 else 2
            ellipsize = TextUtils.TruncateAt.END
            textSize = 18f
            val startPadding = (8f * ImageUtils.getDensity()).roundToInt()
            val endPadding = (8f * ImageUtils.getDensity()).roundToInt()
            setPadding(startPadding, paddingTop, endPadding, paddingBottom)
            gravity = Gravity.CENTER
            typeface = ResourcesCompat.getFont(context, R.font.opensansregular)
        }


        override fun onBindViewHolder(holder: MultipleCitiesVH, position: Int) {
            holder.bind(items[position], position)
        }
    }

    inner class MultipleCitiesVH(val view: TextView) : RecyclerView.ViewHolder(view) {

        fun bind(item: String, position: Int) {
            // Equal strings mark the selected tab, so duplicate city names would both be
            // highlighted.
            val isChecked = currentCity == item
            // The 10 ms delay lets the view be measured before its height is read; a height of 64
            // px gives 4. The first and last positions get their own corners, padding and margins,
            // and middle tabs only get setTopCorners with a zero radius.
            if (isChecked) Handler().postDelayed({
                val height = view.height / 16f

                if (position == 0) {
                    view.setRoundCornerBackground(12f.dpToPx(), 0f, 0f, 0f)
                    view.setTopCorners(12f.dpToPx(), height)
                    view.updatePadding(bottom = 8f.dpToPx().roundToInt())
                    view.setLeftMargins(6f.dpToPx())
                } else if (position == multipleLocationsView.adapter!!.itemCount - 1) {
                    view.setRoundCornerBackground(floatArrayOf(0f, 0f, 0f, 12f.dpToPx(), 12f.dpToPx(), 0f, 0f, 0f))
                    view.updatePadding(bottom = 8f.dpToPx().roundToInt())
                    view.setRightMargins(6f.dpToPx())
                } else {
                    view.setTopCorners(0f, height)
                }
            }, 10)

            // Set on every bind so a recycled view that was highlighted before loses its
            // background. context is force-unwrapped, so the fragment must be attached.
            view.background = if (isChecked) ContextCompat.getDrawable(context!!, R.drawable.cities_background_shape) else null
            view.text = item

            view.setOnClickListener { view ->

                val ctx = view.context
                if (ctx is WeatherActivity) {
                    // Loading is delegated to the hosting WeatherActivity. A click in any other
                    // context does nothing.
                    ctx.loadForWeatherCities(item)
                    // The tabs are rebound so the highlight moves to the chosen city.
                    currentCity = item
                    multipleLocationsView.adapter!!.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * The ad factory is optional. When it is set and returns a view, that view is inserted at
     * index 0, above the other children of top_layout.
     */
    private fun checkAdvertising() {
        AppObservables.smallAdView?.let { it ->
            val context = requireContext()
            val adView = it(context, "WEATHER")
            adView?.let { view!!.findViewById<LinearLayout>(R.id.top_layout).addView(it, 0) }
        }
    }

    private fun getMonthDay(unixTimestamp: Long): String {
        // The timestamp is in seconds, so it is scaled to milliseconds; 1_700_000_000 becomes
        // 1_700_000_000_000.
        val date = Date(unixTimestamp.times(1000))
        return when {
            // The "today" label is returned as t() yields it. The tomorrow label and weekday names
            // are capitalized.
            isToday(date) -> "today".t()
            isTomorrow(date) -> "tomorrow".t().capitalize()
            else -> monthDayFormatter.format(date).capitalize()
        }
    }

}
