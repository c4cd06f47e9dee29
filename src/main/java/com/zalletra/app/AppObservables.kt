package com.zalletra.app

import android.content.Context
import android.graphics.Color
import android.view.View
import com.renleren.common.utils.Log
import com.renleren.common.utils.LocalizationUtils
import com.zalletra.common.EntityTheme
import com.zalletra.common.Registry
import com.zalletra.services.ConfigurationManager
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** App-wide state: the build, the demo flag, the device's observables, the language and the theme. */
object AppObservables {
    lateinit var build: BuildSettings
    var log: (String) -> Unit = {}
    var demoF: () -> Boolean = { false }

    @get:JvmName("isDemoValue")
    val isDemo: Boolean get() = demoF()

    fun isDemo(): Boolean = demoF()

    /** The loaded entity, each time one is loaded. */
    val entityUserObservable: Observable<*> get() = EntityConfig.loadedStatus.map { it.entity }

    lateinit var system: DeviceObservables

    val currentLanguage: BehaviorSubject<LocalizationUtils.Lang> = BehaviorSubject.create()

    var requestListAsShortcuts: (List<com.zalletra.guestassistant.requests.Request>) -> Unit = {}

    private var theme: EntityTheme? = null

    @get:JvmName("currentThemeValue")
    val currentTheme: EntityTheme
        get() = theme ?: createTheme().also { theme = it }

    fun getCurrentTheme(): EntityTheme = currentTheme

    /** The theme follows the configuration of each entity loaded. */
    fun setupThemeObservables(context: Context) {
        EntityConfig.loadedStatus.subscribe({ theme = createTheme() }, { Log.w("AppObservables", it) })
    }

    @JvmStatic
    fun mainColor(): Int = currentTheme.mainColor

    /** The device's id, as the guest app shows it. */
    val gpId: String get() = Registry.deviceId

    /** Makes a small ad view for a place of the app; null: no ads. */
    var smallAdView: ((Context, String) -> View?)? = null
}

/** The theme of the current configuration, else the group's stored colours, else the app's own. */
fun createTheme(): EntityTheme {
    val configuration = ConfigurationManager.getConfiguration()
    fun color(value: String?) = value?.let { runCatching { Color.parseColor(it) }.getOrNull() }
    return EntityTheme(
            color(configuration?.mainColor) ?: Registry.groupForegroundColor ?: 0xFF1B5E7A.toInt(),
            color(configuration?.backgroundColor) ?: Registry.groupBackgroundColor ?: Color.WHITE,
            color(configuration?.textColor) ?: 0xFF212121.toInt())
}
