/*
 * Exercises the wrapper that registers a ConnectivityManager network callback and relays its
 * events to NetworkChangeCallback listeners, both as a standalone NetworkCallbackHelperInstance
 * and as the shared NetworkCallbackHelper. Relayed events reach listeners only once the main
 * looper is idled, so each step idles it before asserting.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.networkcallback

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkCallbackHelperTest {
    private val events = mutableListOf<String>()
    private val listener = object : NetworkChangeCallback {
        override fun onNetworkAvailable(network: Network?) { events += "available" }
        override fun onNetworkLost(network: Network?) { events += "lost" }
    }
    private lateinit var cm: ConnectivityManager

    @Before
    fun setUp() {
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Gives the current active network WIFI transport in the shadow, so it looks usable, and
     * returns it.
     */
    private fun setActiveWifi(): Network {
        val active = cm.activeNetwork!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(active, caps)
        return active
    }

    @Test
    fun instanceForwardsOnlyALossThatLeavesNoUsableNetwork() {
        val helper = NetworkCallbackHelperInstance()
        helper.addListener(listener)
        helper.register()
        // single() also asserts that register added exactly one system callback.
        val callback = shadowOf(cm).networkCallbacks.single()
        val active = setActiveWifi()

        callback.onAvailable(active)
        // Losing another network (id 99) while the active one still has WIFI is not relayed.
        callback.onLost(ShadowNetwork.newInstance(99))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("available"), events)

        // Losing the active network itself is relayed as lost.
        callback.onLost(active)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("available", "lost"), events)

        helper.release()
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }

    @Test
    fun sharedHelperDispatchesToItsListenersUntilRemoved() {
        NetworkCallbackHelper.instance.register()
        NetworkCallbackHelper.instance.addListener(listener)
        // The shared helper outlives each test and may hold earlier callbacks, so the newest one
        // is taken.
        val callback = shadowOf(cm).networkCallbacks.last()

        callback.onAvailable(setActiveWifi())
        ShadowLooper.idleMainLooper()
        // Removal goes through NetworkCallbackHelper itself, so the second onAvailable must reach
        // no listener.
        NetworkCallbackHelper.removeListener(listener)
        callback.onAvailable(cm.activeNetwork!!)
        ShadowLooper.idleMainLooper()

        assertEquals(listOf("available"), events)
        // Released so that this test's callback does not carry into the next test.
        NetworkCallbackHelper.release()
    }
}
