/*
 * Checks settings rows and the diagnostics text against the app loaded by a sync. T1 finds each
 * row by its label and drives its spinner or button. It then reads the effect from UnitUtils,
 * Localization and the started activity. T4 builds the diagnostics text from the loaded status and
 * six values, then checks it line by line.
 */
package com.zalletra.settings

import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.renleren.common.utils.UnitUtils
import com.zalletra.app.BaseApp
import com.zalletra.app.EntityConfig
import com.zalletra.app.SplashSync
import com.zalletra.home.HomeJobTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import pt.beware.common.Localization

/** T1: the settings rows language, units and rate, each with its effect (contents: S3ContentsTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class T1SettingsTest : HomeJobTest() {
    @Test
    fun t1SettingsRows() {
        SplashSync.sync().blockingGet()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Each lookup idles the main looper first, so changes from the previous row, such as the
        // language, are applied before the label is matched; the row is the label's parent.
        val row = { label: String -> ShadowLooper.idleMainLooper(); views(settings.window.decorView).first { it is TextView && it.text == label }.parent as ViewGroup }
        // Choosing a system other than the current one makes the change observable; setSelection
        // by ordinal expects the spinner to list the systems in enum order.
        val units = UnitUtils.System.values().first { it != UnitUtils.getSystem() }
        (row("Units").getChildAt(2) as Spinner).setSelection(units.ordinal)
        (row("Language").getChildAt(2) as Spinner).setSelection(1)
        // The label is matched in Portuguese because the language row was switched to item 1 just
        // before.
        row("Avalie-nos na loja").getChildAt(1).performClick()
        assertEquals(units, UnitUtils.getSystem())
        assertEquals("pt", Localization.getCurrentLanguage())
        assertEquals("market://details?id=${app.packageName}", shadowOf(settings).nextStartedActivity.dataString)
    }
}

/** T4: the diagnostics text of the loaded hotel, the device and the six zipped values. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class T4DiagnosticsTest : HomeJobTest() {
    @Test
    fun t4DiagnosticsText() {
        val loaded = SplashSync.sync().blockingGet() as EntityConfig.Status.Loaded
        val text = SendDataZipper<String, String, String, Boolean, String, String, String>(loaded).apply("Lobby", "TV 12", "Room 305", true, "tok-1", "Lia")
        val lines = text.split("\n")
        assertTrue(lines[0], lines[0].startsWith("*18406:$hotelName* – "))
        assertEquals("*PackageName:* `${app.packageName}`", lines[1])
        // lines[2] and lines[3] are not checked. The values come out in a different order than
        // they were passed: the first argument under Requires WIFI, the sixth as User, the third
        // as Checkin, the fourth as the ping flag, the second as TVs, and the fifth on its own
        // line after the PushToken label.
        assertEquals(listOf("*Requires WIFI:* Lobby", "*User:* Lia", "*Checkin:* Room 305", "*Ping TV Backend Auth:* true", "*TVs:* TV 12", "*PushToken:*", "tok-1"), lines.drop(4))
    }
}
