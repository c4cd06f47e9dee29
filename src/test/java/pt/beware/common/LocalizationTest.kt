/*
 * Fetches app 18406's translations from the local server, then checks Localization's lookups in
 * Portuguese: a translated key, a fallback text for a missing key, ttf's choice between its two
 * arguments, and tOtherLangs' search of other languages. The Portuguese "gdpr_url" is removed from
 * the server's data before the sync, so that key exists in English only.
 */
package pt.beware.common

import android.preference.PreferenceManager
import com.renleren.common.CFApp
import com.renleren.common.utils.LocalizationUtils
import com.zalletra.app.Server
import com.zalletra.localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pt.beware.RouteCore.RouteCore
import pt.beware.RouteCore.Sync.MySightApi

/** Lookup fallbacks of the translations (S1's texts). */
@RunWith(RobolectricTestRunner::class)
class LocalizationTest {

    @After
    fun stop() {
        LocalServer.stop()
        Localization.reload()
    }

    @Test
    fun fallsBackToTextOtherLanguagesAndDefaults() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        CFApp.appPreferences = PreferenceManager.getDefaultSharedPreferences(CFApp.storedContext)
        LocalServer.start()
        // This must come after start(), which rereads the data file and would undo the removal.
        LocalServer.data.getAsJsonObject("apps").getAsJsonObject("18406").getAsJsonObject("translations").getAsJsonObject("pt").remove("gdpr_url")
        MySightApi.Get().setUrl(Server.QA.app)
        MySightApi.Get().setAppId(18406)
        RouteCore.getCore().getAppTranslations(true).waitForCompletion()

        assertEquals("en", Localization.getCurrentLanguage())
        Localization.setCurrentLang(LocalizationUtils.Lang("pt"))
        assertEquals("Sim", Localization.getString("Label_wdaa_yes"))
        assertEquals("Your special requests", Localization.tf("Label_wdaa_missing", "Your special requests"))
        assertEquals("Mudar", Localization.ttf("Label_wdaa_settings_change", "Label_wdaa_yes"))
        // Text that is not a key is expected back unchanged; with a null first argument, the
        // second key's translation is expected.
        assertEquals("Change Harborline hotel", Localization.ttf("Change Harborline hotel", "Label_wdaa_home_change_member"))
        assertEquals("Mudar de hotel", Localization.ttf(null, "Label_wdaa_home_change_member"))
        // Portuguese lacks this key, so the English value is expected; a key found in no language
        // gives the default.
        assertEquals("https://policy-host.example/privacy/EN", Localization.tOtherLangs("gdpr_url", "default"))
        assertEquals("default", Localization.tOtherLangs("Label_wdaa_missing", "default"))
    }
}
