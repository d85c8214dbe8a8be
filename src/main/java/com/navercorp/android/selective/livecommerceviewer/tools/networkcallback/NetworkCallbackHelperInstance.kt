/*
 * Per-object counterpart of NetworkCallbackHelper, with its own listener list and its own
 * InstanceNetworkCallback that reads that list. Callers add listeners, call register, and later
 * release. There is no removeListener, so listeners leave only when release clears them all.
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

class NetworkCallbackHelperInstance {
	internal val tag = NetworkCallbackHelperInstance::class.java.simpleName

	/**
	 * Resolved once per instance, when it is constructed; if no application context is set by
	 * then, this instance never sees network changes and reports the network as unavailable.
	 */
	private val connectivityManager = run {
		val globalResourceContext = ShoppingLiveViewerSdkManager.applicationContext
		globalResourceContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
	}

	internal val listeners by lazy { arrayListOf<NetworkChangeCallback>() }

	/**
	 * The callback holds this instance, so it reads this object's listeners and tag, and the same
	 * object is unregistered in release.
	 */
	private val callback by lazy { InstanceNetworkCallback(this) }

	fun addListener(listener: NetworkChangeCallback) {
		listeners.add(listener)
	}

	/**
	 * The same rule as NetworkCallbackHelper: false only when a network other than the one passed
	 * is active and has Wi-Fi, cellular or Ethernet transport.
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

			if (isOnline && activeNetwork != null && activeNetwork != network) {
				false
			} else {
				true
			}
		} else {
			if (connectivityManager?.activeNetworkInfo?.isConnectedOrConnecting == true) {
				false
			} else {
				true
			}
		}
	}

	fun register() {
		connectivityManager?.registerNetworkCallback(
			NetworkRequest.Builder().build(),
			callback
		)
	}

	fun release() {
		// Clearing first means that posts already queued by the callback notify no one.
		listeners.clear()
		try {
			connectivityManager?.unregisterNetworkCallback(callback)
		} catch (e: Exception) {
            Logger.error(NetworkCallbackHelperInstance::class.java.simpleName, "releaseNetworkCallback() => ${e.message} ", e)
		}
	}
}
