package com.zalletra.weather

import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renleren.common.CFApp
import com.renleren.common.utils.UnitUtils
import com.zalletra.*
import com.zalletra.app.*
import com.zalletra.localserver.LocalServer
import com.zalletra.services.*
import com.zalletra.weather.views.*
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** W1 (the hotel's weather, 1 h cache) and W2 (several cities) through WeatherActivity and the local server. */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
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
    }

    private fun waitFor(test: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!test() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun open(): WeatherActivity {
        SplashSync.sync().blockingGet()
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.frame_layout_content)?.visibility == View.VISIBLE }
        return activity
    }

    private fun WeatherActivity.temp(id: Int) = findViewById<WeatherCell>(id).temperatureView.text.toString()

    @Test
    fun w1HotelWeatherAndForecastWithOneHourCache() {
        LocalServer.data.getAsJsonObject("apps").getAsJsonObject("18406").getAsJsonObject("settings").addProperty("additionalConfigs", "bill")
        val screen = open()
        assertEquals("21º", screen.temp(R.id.today)) // Lisbon, nearest to the hotel
        assertEquals("15 | 62%", screen.findViewById<TodayWeatherCell>(R.id.today).detailsView.text.toString()) // 4.2 m/s in km/h
        assertEquals("17º / 24º", screen.temp(R.id.forecast0))
        assertEquals("17º / 25º", screen.temp(R.id.forecast1))

        val loader = MeteoLoader(5120, 38.7077, -9.1365)
        loader.currentWeather().blockingGet()
        LocalServer.data.getAsJsonArray("weather")[0].asJsonObject.getAsJsonObject("current").addProperty("temp", 30.0)
        assertEquals(21.4, loader.currentWeather().blockingGet().weather.current!!, 0.01)
        assertEquals(30.0, MeteoLoader(5120, 38.7077, -9.1365).currentWeather().blockingGet().weather.current!!, 0.01)
    }

    @Test
    fun w2OneTabPerCityAndATapShowsThatCity() {
        val screen = open()
        val city = screen.findViewById<TodayWeatherCell>(R.id.today).currentLocalWeather!!
        assertEquals("Lisbon", city.text.toString())
        val tabs = screen.findViewById<RecyclerView>(R.id.list)
        tabs.measure(1080, 200); tabs.layout(0, 0, 1080, 200)
        tabs.getChildAt(1).performClick()
        waitFor { city.text.toString() == "Porto" }
        assertEquals("18º", screen.temp(R.id.today))
        assertEquals("13º / 18º", screen.temp(R.id.forecast0))
    }
}
