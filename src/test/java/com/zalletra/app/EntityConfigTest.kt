/*
 * Checks EntityConfig's status in three cases: no app id, an unreachable server, and an app id the
 * server does not know. Each test starts the app without the hotel sync and stops it afterwards.
 */
package com.zalletra.app

import com.zalletra.BuildConfig
import com.zalletra.localserver.LocalServer
import com.zalletra.startApp
import com.zalletra.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The entity's status fails without an app id, without the app server, or for an app id it does not know. */
@RunWith(RobolectricTestRunner::class)
class EntityConfigTest {
    @Before
    fun start() = startApp(listOf(appModule), sync = false)

    @After
    fun stop() = stopApp()

    private fun current() = EntityConfig.status.blockingFirst()

    @Test
    fun noAppIdIsNotConfiguredAndNoServerFails() {
        // With the app id removed, both the current status and a fresh load report NotConfigured,
        // and the server is never needed.
        EntityConfig.removeConfig()
        assertTrue(current() is EntityConfig.Status.NotConfigured)
        assertTrue(EntityConfig.load().blockingGet() is EntityConfig.Status.NotConfigured)

        EntityConfig.setNewAppId(BuildConfig.APPID)
        // The app id is restored but the server is stopped, so the load fails and the failure also
        // becomes the current status.
        LocalServer.stop()
        assertTrue(EntityConfig.load().blockingGet() is EntityConfig.Status.Failed)
        assertTrue(current() is EntityConfig.Status.Failed)
    }

    @Test
    fun anAppIdTheServerDoesNotKnowFails() {
        EntityConfig.setNewAppId(4242)
        assertEquals(4242L, EntityConfig.appId)
        assertTrue(EntityConfig.load().blockingGet() is EntityConfig.Status.Failed)
    }
}
