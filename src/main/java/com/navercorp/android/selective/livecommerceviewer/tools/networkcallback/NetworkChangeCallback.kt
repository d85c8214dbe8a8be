/*
 * Every method has an empty default, so an implementer overrides only the events it needs; the
 * network passed in may be null.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.networkcallback

import android.net.Network

/**
 * Told by NetworkCallbackHelper (or a NetworkCallbackHelperInstance), on the main thread, when a
 * usable network comes up or the last one is lost.
 */
interface NetworkChangeCallback {
    fun onNetworkAvailable(network: Network?) {}
    fun onNetworkLost(network: Network?) {}
    fun onNetworkError() {}
}
