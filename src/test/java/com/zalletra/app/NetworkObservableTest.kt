/*
 * Checks how NetworkObservable reports whether the local test server can be reached. start()
 * points the shared context and build settings at the test environment before each test. The
 * single test then brings the server up, takes it down, and finally removes the active network.
 * After each change it reads the observables' first value synchronously.
 */
package com.zalletra.app

import android.content.Context
import android.net.ConnectivityManager
import com.renleren.common.CFApp
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Whether the app server can be reached (S1, G4, K3). */
@RunWith(RobolectricTestRunner::class)
class NetworkObservableTest {
    @Before
    fun start() {
        CFApp.storedContext = RuntimeEnvironment.getApplication()
        // Replaced before every test, so each test starts from the same build settings, with
        // Server.Prod as the target.
        AppObservables.build = BuildSettings(false, false, Server.Prod, true)
    }

    @Test
    fun serverReachableWhenUpUnreachableWhenDownOrOffline() {
        LocalServer.start()
        assertEquals(true, NetworkObservable.getServerReachable().blockingFirst())
        LocalServer.stop()
        assertEquals(false, NetworkObservable.getServerReachable().blockingFirst())
        // With the server down but a network present, the failure must be
        // ServerUnavailableException, not NotConnectedException.
        assertTrue(NetworkObservable.getServerReachableOrException().blockingGet() is NetworkingUtils.ServerUnavailableException)

        @Suppress("DEPRECATION")
        shadowOf(CFApp.storedContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertTrue(NetworkObservable.getServerReachableOrException().blockingGet() is NetworkingUtils.NotConnectedException)
        assertEquals(false, NetworkObservable.getInternetConnectionObservable().blockingFirst())
    }
}
