/*
 * Starts BaseApp against the local server and checks that the translation helpers return the
 * server's texts, or the key when none matches. The test first waits up to 10 s (200 × 50 ms) for
 * translations to appear, since they may arrive after the test begins.
 */
package com.zalletra.app

import com.zalletra.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pt.beware.common.Localization

/** Issue 4: once the Application has started against the app server, t() gives the hotel's translations. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class BaseAppTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { LocalServer.start() }
    }

    @Test
    fun tGivesTheHotelsTranslationOrTheKey() {
        repeat(200) { if (Localization.isEmpty()) Thread.sleep(50) }
        assertEquals("Add reservation", t("Add_reservation"))
        assertEquals("Your bill", "Bill_title".t())
        assertEquals("No_such_key", T("No_such_key"))
    }
}
