/*
 * Keeps a process-wide registry of cast providers and event listeners, and runs device scanning by
 * reference count. Each start() raises the count and each stop() lowers it, never below zero.
 * Scanning runs only while the count is above zero and the manager is enabled. While scanning,
 * every provider holds an EventForwarder, so the events it dispatches reach all registered
 * listeners. Device queries such as devices, selectedDevice and connectedProvider are recomputed
 * on each call from the providers' current device maps.
 */
package com.naver.prismplayer.player.cast

import androidx.annotation.Keep
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PrismPlayer
import com.naver.prismplayer.player.cast.CastProvider.CastDevice
import com.naver.prismplayer.player.cast.CastProvider.CastProviderFactory
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object CastManager {
    private const val TAG = "CastOn"

    /**
     * Number of start() calls not yet balanced by stop().
     */
    private val startCount = AtomicInteger(0)
    /**
     * Lets startScan and stopScan run their provider loops once per scan period, not once per
     * call.
     */
    private val scanning = AtomicBoolean(false)
    private var enabled: Boolean = true
    private var providers = CopyOnWriteArraySet<CastProvider>()
    private var listeners = CopyOnWriteArraySet<CastProvider.CastEventListener>()

    /**
     * The listener is cleared before stop, so anything a provider dispatches while stopping is not
     * forwarded to the manager's listeners.
     */
    private fun stopScan() {
        if (!scanning.get()) return
        scanning.set(false)
        Logger.e(TAG, "stopScan:")
        providers.forEach {
            it.setEventListener(null)
            it.stop()
        }
    }

    /**
     * A new instance is attached to each provider every time a scan starts.
     */
    private class EventForwarder :
        CastProvider.CastEventListener {
        override fun onCastEvent(castEvent: CastEvent) {
            CastManager.dispatchEvent(castEvent)
        }
    }

    @Keep
    @JvmStatic
    @Synchronized
    fun selectDevice(castDevice: CastDevice?) {
        // Null clears the selection on the connected provider only. Otherwise the device goes to
        // the first provider whose map holds its id, and nothing happens if none does.
        if (castDevice == null) {
            connectedProvider?.setSelectedDevice(null)
        } else {
            providersWithDevices?.let { providers ->
                providers.firstOrNull {
                    it.getDevices()[castDevice.id] != null
                }?.apply {
                    setSelectedDevice(castDevice)
                }
            }
        }
    }

    @get:Keep
    @JvmStatic
    val devices: List<CastDevice>?
        get() {
            // Flattens all providers' devices into one list, empty when none has any; as written
            // the result is never null.
            return providersWithDevices?.map { it.getDevices().values }?.flatten()
        }

    @get:Keep
    @JvmStatic
    val providersWithDevices: List<CastProvider>?
        get() {
            return providers.filter {
                it.getDevices().isNotEmpty()
            }
        }

    private fun startScan() {
        if (!enabled) return
        if (startCount.get() == 0) return
        if (scanning.get()) return

        scanning.set(true)
        Logger.e(TAG, "startScan:")
        providers.forEach {
            it.setEventListener(EventForwarder())
            it.start()
        }
    }

    private fun dispatchEvent(castEvent: CastEvent) = listeners.forEach {
        it.onCastEvent(castEvent)
    }

    private fun addAllProviders(vararg castProviders: CastProvider) {
        providers.addAll(castProviders)
    }

    private fun addProvider(castProvider: CastProvider) {
        providers.add(castProvider)
    }

    private fun removeProvider(castProvider: CastProvider) {
        providers.remove(castProvider)
    }

    @get:Keep
    @JvmStatic
    val connectedProvider: CastProvider?
        get() {
            // The first provider in set order whose getSelectedDevice is non-null, which by
            // default means it holds a connected device.
            return providers.firstOrNull {
                it.getSelectedDevice() != null
            }
        }

    @Keep
    @JvmStatic
    fun addProviderFactories(vararg castProviderFactory: CastProviderFactory) {
        // Providers are only registered here; one added during a running scan is not started until
        // the next scan begins.
        castProviderFactory.forEach {
            addProvider(it.create())
        }
    }

    @Keep
    @JvmStatic
    @Synchronized
    fun start() {
        Logger.e(TAG, "start:")
        // Only the first call starts a scan, because startScan returns while already scanning.
        // Example: start, start, stop leaves the count at 1 and scanning on.
        startCount.incrementAndGet()
        if (startCount.get() > 0) startScan()
    }

    @Keep
    @JvmStatic
    @Synchronized
    fun stop() {
        Logger.e(TAG, "stop:")
        // Extra calls at zero keep the count at zero and still reach stopScan, which returns when
        // not scanning.
        if (startCount.get() > 0) startCount.decrementAndGet()
        if (startCount.get() == 0) stopScan()
    }

    @Keep
    @JvmStatic
    fun removeEventListener(castEventListener: CastProvider.CastEventListener) {
        listeners.remove(castEventListener)
    }

    @Keep
    @JvmStatic
    fun addEventListener(castEventListener: CastProvider.CastEventListener) {
        listeners.add(castEventListener)
    }

    @Keep
    @JvmStatic
    fun addProviders(vararg castProvider: CastProvider) =
        addAllProviders(*castProvider)

    /**
     * True only when some provider has a connected device, not merely when devices have been
     * found.
     */
    @get:Keep
    @JvmStatic
    val hasDevice: Boolean get() = selectedDevice != null

    @get:Keep
    @JvmStatic
    val selectedDevice: CastDevice?
        get() = connectedProvider?.getSelectedDevice()

    @Synchronized
    fun isEnabled(): Boolean = enabled

    @Keep
    @JvmStatic
    fun isCastPlaybackAvailable(player : PrismPlayer?): Boolean {
        // Both the player's cast device and the selected device must be in the selected state; a
        // missing session or device also returns false.
        player ?: return false
        player.castDevice?.let {
            if (!it.selectedState.value) {
                return false
            }
        } ?:  return false

        selectedDevice?.let {
            if (!it.selectedState.value) {
                return false
            }
        } ?:  return false
        return true
    }


    @Synchronized
    fun setEnabled(value: Boolean) {
        // Disabling stops any scan at once but keeps startCount, so enabling again resumes
        // scanning if start calls are still outstanding.
        if (value == enabled) return
        enabled = value
        if (value) {
            if (startCount.get() > 0) {
                startScan()
            }
        } else stopScan()
    }
}
