package com.zalletra.weather

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.CFApp
import com.renleren.common.utils.UnitUtils
import com.zalletra.BuildConfig
import com.zalletra.R
import com.zalletra.app.*
import com.zalletra.localserver.LocalServer
import com.zalletra.services.ConfigurationManager
import com.zalletra.services.EntityRepository
import com.zalletra.weather.views.TodayWeatherCell
import com.zalletra.weather.views.WeatherCell
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pt.beware.RouteCore.RouteCore
import pt.beware.common.Localization

/** W1 (the hotel's weather, 1 h cache) and W2 (several cities) through WeatherActivity and the local server. */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private fun settings() = LocalServer.data.getAsJsonObject("apps").getAsJsonObject("18406").getAsJsonObject("settings")

    @Before
    fun start() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        UnitUtils.setSystem(UnitUtils.System.METRIC)
        LocalServer.start()
        AppObservables.build = BuildSettings(false, false, Server.Prod, true)
        StandAloneContext.startKoin(listOf(appModule))
        EntityConfig.setNewAppId(BuildConfig.APPID)
        RouteCoreSetupHelper.setup()
    }

    @After
    fun stop() {
        LocalServer.stop()
        EntityRepository.clear()
        ConfigurationManager.clear()
        RouteCore.getCore().trimCache()
        Localization.reload()
    }

    private fun open(): WeatherActivity {
        SplashSync.sync().blockingGet()
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.frame_layout_content)?.visibility == View.VISIBLE }
        return activity
    }

    private fun waitFor(test: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!test() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun WeatherActivity.cell(id: Int) = findViewById<WeatherCell>(id)

    @Test
    fun w1HotelWeatherAndForecastWithOneHourCache() {
        settings().addProperty("additionalConfigs", "your_stays;bill")
        val screen = open()
        val today = screen.findViewById<TodayWeatherCell>(R.id.today)
        assertEquals("21º", today.temperatureView.text.toString())   // Lisbon, nearest to the hotel
        assertEquals("15 | 62%", today.detailsView.text.toString())  // 4.2 m/s as km/h
        assertEquals("17º / 24º", screen.cell(R.id.forecast0).temperatureView.text.toString())
        assertEquals("17º / 25º", screen.cell(R.id.forecast1).temperatureView.text.toString())

        val loader = MeteoLoader(5120, 38.7077, -9.1365)
        assertEquals(21.4, loader.currentWeather().blockingGet().weather.current!!, 0.01)
        LocalServer.data.getAsJsonArray("weather")[0].asJsonObject.getAsJsonObject("current").addProperty("temp", 30.0)
        assertEquals(21.4, loader.currentWeather().blockingGet().weather.current!!, 0.01)
        assertEquals(30.0, MeteoLoader(5120, 38.7077, -9.1365).currentWeather().blockingGet().weather.current!!, 0.01)
    }

    @Test
    fun w2OneTabPerCityAndATapShowsThatCity() {
        val screen = open()
        val today = screen.findViewById<TodayWeatherCell>(R.id.today)
        assertEquals("Lisbon", today.currentLocalWeather!!.text.toString())
        val tabs = screen.findViewById<RecyclerView>(R.id.list)
        assertEquals(View.VISIBLE, tabs.visibility)
        tabs.measure(1080, 200); tabs.layout(0, 0, 1080, 200)
        tabs.getChildAt(1).performClick()
        waitFor { today.currentLocalWeather!!.text.toString() == "Porto" }
        assertEquals("Porto", today.currentLocalWeather!!.text.toString())
        assertEquals("18º", today.temperatureView.text.toString())
        assertEquals("13º / 18º", screen.cell(R.id.forecast0).temperatureView.text.toString())
    }
}
