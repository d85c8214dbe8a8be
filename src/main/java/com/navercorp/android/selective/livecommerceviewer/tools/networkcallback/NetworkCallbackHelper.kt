/*
 * Process-wide singleton that tracks connectivity for the SDK. It gets a ConnectivityManager from
 * the SDK's application context, keeps a list of NetworkChangeCallback listeners, and registers
 * one SharedNetworkCallback, which reads that list and asks isNetworkUnavailable before reporting
 * a loss. Callers add listeners and call register, then call release, which clears the listeners
 * and unregisters the callback.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.networkcallback

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.tools.FeatureFlags
import logging.Logger

internal object NetworkCallbackHelper {
	internal val TAG = NetworkCallbackHelper::class.java.simpleName

	/**
	 * Evaluated once, when the object is first initialized; if applicationContext is null then,
	 * the manager stays null, register does nothing and isNetworkUnavailable always returns true.
	 */
	private val connectivityManager = run {
		val globalResourceContext = ShoppingLiveViewerSdkManager.applicationContext
		globalResourceContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
	}

	/** The one shared helper, for callers that reach it as an instance. */
	val instance get() = this

	internal val listeners by lazy { arrayListOf<NetworkChangeCallback>() }

	/**
	 * The same lazy callback instance is used by register and release, so unregister gets exactly
	 * the object that was registered.
	 */
	private val callback by lazy { SharedNetworkCallback() }

	fun addListener(listener: NetworkChangeCallback) {
		listeners.add(listener)
	}

	fun removeListener(listener: NetworkChangeCallback) {
		listeners.remove(listener)
	}

	/**
	 * Returns true unless some network other than the one passed is active and online.
	 */
	fun isNetworkUnavailable(network: Network? = null): Boolean {
		return if (FeatureFlags.isNetworkCapabilitiesSupported()) {
			val activeNetwork = connectivityManager?.activeNetwork
			val activeNetworkCapabilities = connectivityManager?.getNetworkCapabilities(activeNetwork)
            val isOnline = activeNetworkCapabilities?.run {
				hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
					hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
					hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
			} ?: false

			// Example: onLost(wifi) while cellular is active gives false; if the active network is
			// the lost one, is null, or has none of the three transports, the result is true.
			if (isOnline && activeNetwork != null && activeNetwork != network) {
				false
			} else {
				true
			}
		} else {
			// On the older path, the network argument is ignored and only the active network's
			// connection state counts.
			if (connectivityManager?.activeNetworkInfo?.isConnectedOrConnecting == true) {
				false
			} else {
				true
			}
		}
	}

	fun register() {
		// An empty NetworkRequest.Builder request is used, and no handler is passed, so the
		// callbacks arrive off the main thread.
		connectivityManager?.registerNetworkCallback(
			NetworkRequest.Builder().build(),
			callback
		)
	}

	fun release() {
		// Listeners are cleared first, so notifications already posted to the main thread find an
		// empty list even if unregistering fails.
		listeners.clear()
		try {
			// Unregistering a callback that was never registered throws; the exception is caught
			// and logged so release can be called in any state.
			connectivityManager?.unregisterNetworkCallback(callback)
		} catch (e: Exception) {
            Logger.error(NetworkCallbackHelper::class.java.simpleName, "releaseNetworkCallback() => ${e.message} ", e)
		}
	}
}
