package com.zalletra.requests

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import com.zalletra.app.BaseApp
import com.zalletra.app.EntityConfig
import com.zalletra.app.SplashSync
import com.zalletra.checkinnonius.CheckinNoniusDialogActivity
import com.zalletra.concierge.views.WebViewFragment
import com.zalletra.home.HomeJobTest
import com.zalletra.localserver.LocalServer
import com.zalletra.services.EntityRepository
import com.zalletra.services.EntityRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/** R1: the request screen's web page, native form, Wi-Fi warning, other app and login gate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class R1RequestScreenTest : HomeJobTest() {
    @Test
    fun r1RequestScreen() {
        val settings = LocalServer.data.getAsJsonObject("apps")["18406"].asJsonObject["settings"].asJsonObject
        settings.addProperty("additionalConfigs", "backend_nonius_requires_wifi=HotelWiFi")
        SplashSync.sync().blockingGet()
        val requests = EntityRepository.getEntity()!!.entityRequests
        val open = { r: EntityRequest -> Robolectric.buildActivity(RequestFormActivity::class.java, RequestFormActivity.getIntent(app, r)).setup().get().also { ShadowLooper.idleMainLooper() } }
        assertTrue(open(requests.first { it.requestURL != null }).supportFragmentManager.fragments.single() is WebViewFragment)
        assertTrue(open(requests.first { it.requestTypeId == 3 }).supportFragmentManager.fragments.single() is RequestsFormFragment)
        open(EntityRequest(requestURL = "https://transfer.harborline.example/?zform=transfer&nonius=1", requestTypeId = 3))
        assertEquals("Please connect to the WiFi network to send this request.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        val call = Intent(Intent.ACTION_VIEW, Uri.parse("tel:+351210000000"))
        shadowOf(app.packageManager).addResolveInfoForIntent(call, ResolveInfo())
        assertEquals(call.data, RequestFormActivity.getIntent(app, EntityRequest(requestURL = "tel:+351210000000")).data)

        settings.addProperty("additionalConfigs", "requests_require_login")
        EntityConfig.load().blockingGet()
        val gate = open(requests.first { it.requestTypeId == 3 })
        waitFor { gate.isFinishing }
        assertEquals(CheckinNoniusDialogActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
    }
}
