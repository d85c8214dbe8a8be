/*
 * Network callback owned by one NetworkCallbackHelperInstance; it forwards availability and loss
 * to that helper's listeners on the main thread. A loss is reported only when the helper finds
 * that no other usable network is active.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.networkcallback

import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import logging.DebugLogger
import logging.Logger

internal class InstanceNetworkCallback(
	private val helper: NetworkCallbackHelperInstance
) : ConnectivityManager.NetworkCallback() {
	private fun notifyAvailable(network: Network) {
		// The helper's list is iterated directly, so a listener must not add or remove listeners
		// from inside these callbacks.
		helper.listeners.forEach { it.onNetworkAvailable(network) }
	}

	private fun notifyLost(network: Network) {
		helper.listeners.forEach { it.onNetworkLost(network) }
	}

	override fun onAvailable(network: Network) {
		DebugLogger.log("jdoe", "NetworkCallbackHelper onAvailable")
        Logger.info(helper.tag, "NetworkCallbackHelper onAvailable")

		// The system callback runs off the main thread because register passes no handler; posting
		// makes every listener run on the main looper.
		Handler(Looper.getMainLooper()).post {
			notifyAvailable(network)
		}
	}

	override fun onLost(network: Network) {
		// An example of the gate: Wi-Fi is lost while cellular is the active online network,
		// isNetworkUnavailable returns false and nothing is posted.
		if (helper.isNetworkUnavailable(network)) {
			DebugLogger.log("jdoe", "NetworkCallbackHelper onLost")
            Logger.info(helper.tag, "NetworkCallbackHelper onLost")

			Handler(Looper.getMainLooper()).post {
				notifyLost(network)
			}
		}
	}
}
