/*
 * Network callback used by the NetworkCallbackHelper singleton; it forwards availability and loss
 * to that object's listeners on the main thread. A loss is forwarded only when
 * NetworkCallbackHelper.isNetworkUnavailable confirms that no other network is online.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.networkcallback

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import logging.Logger

internal class SharedNetworkCallback : ConnectivityManager.NetworkCallback() {
	private fun notifyAvailable(network: Network) {
		NetworkCallbackHelper.listeners.forEach { it.onNetworkAvailable(network) }
	}

	private fun notifyLost(network: Network) {
		NetworkCallbackHelper.listeners.forEach { it.onNetworkLost(network) }
	}

	override fun onAvailable(network: Network) {
        Logger.info(NetworkCallbackHelper.TAG, "NetworkCallbackHelper onAvailable")

		// Listeners run on the main looper, not on the connectivity callback thread.
		Handler(Looper.getMainLooper()).post {
			notifyAvailable(network)
		}
	}

	override fun onLost(network: Network) {
		// Passing the lost network means it is not counted as a working active network, so a loss
		// with nothing else active is reported.
		if (NetworkCallbackHelper.isNetworkUnavailable(network)) {
            Logger.info(NetworkCallbackHelper.TAG, "NetworkCallbackHelper onLost")

			Handler(Looper.getMainLooper()).post {
				notifyLost(network)
			}
		}
	}
}
