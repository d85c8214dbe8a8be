/*
 * Defines a cast backend and supplies default device-lifecycle logic on top of the device map the
 * implementation returns from getDevices. Connect, activate, deactivate and disconnect flip a
 * device's observable state and dispatch the matching CastEvent only when the flag changes. Add
 * and remove always dispatch. The selected device is not stored; it is the first device in the map
 * whose connectedState is true. start and stop wrap onStart and onStop, and stop also clears the
 * selection and empties the map.
 */
package com.naver.prismplayer.player.cast

import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.utils.ObservableValue
import java.util.concurrent.atomic.AtomicBoolean

interface CastProvider {
    fun getType(): String

    fun getHandle(): Any?

    fun getEventListener(): CastEventListener?

    fun setEventListener(listener: CastEventListener?)

    @Deprecated("eventListener")
    var listener: CastEventListener?
        get() = getEventListener()
        set(value) {
            setEventListener(value)
        }

    /**
     * With several connected devices, the result depends on the map's iteration order.
     */
    fun getSelectedDevice(): CastDevice? = this.getDevices().values.firstOrNull {
        it.connectedState.value
    }

    /**
     * By default a non-null argument has no effect. Clearing sets connectedState false directly,
     * so no deactivation and no DeviceDisconnected event follow.
     */
    fun setSelectedDevice(castDevice: CastDevice?) {
        if (castDevice == null) { // clear selection
            this.getSelectedDevice()?.connectedState?.value = false
        }
    }

    fun getRemoteControl(): PlayerControls.PlayerFactory?

    fun getDevices(): MutableMap<String, CastDevice>

    fun getScanning(): AtomicBoolean

    fun onStop()

    fun onStart()

    fun start() {
        onStart()
    }

    fun stop() {
        onStop()
        // The selection is cleared before the map is emptied, because it is found by searching the
        // map.
        this.getSelectedDevice()?.let { setSelectedDevice(null) }
        this.getDevices().clear()
    }

    fun addDevice(castDevice: CastDevice) {
        // An id already present has its entry replaced, and DeviceAdded is still dispatched.
        this.getDevices()[castDevice.id] = castDevice
        this.dispatch(CastEvent.DeviceAdded(castDevice))
    }

    fun activateDevice(castDevice: CastDevice) {
        // CastManager.isCastPlaybackAvailable requires this flag; repeated calls dispatch only
        // once.
        if (!castDevice.selectedState.value) {
            castDevice.selectedState.value = true
            this.dispatch(CastEvent.DeviceActivated(castDevice))
        }
    }

    fun deactivateDevice(castDevice: CastDevice) {
        if (castDevice.selectedState.value) {
            castDevice.selectedState.value = false
            this.dispatch(CastEvent.DeviceDeactivated(castDevice))
        }
    }

    fun removeDevice(castDevice: CastDevice) {
        // The event carries a data-class copy with the same id and type. Body properties such as
        // name, session and both states start again at their defaults in the copy.
        val targetDevice = castDevice.copy()
        val deviceId = castDevice.id
        // The selection is looked up in the map, so a selected device is let go before it leaves.
        this.getSelectedDevice()?.apply {
            if (deviceId == this.id) { // deactivate current selection
                disconnectDevice(this)
            }
        }
        this.getDevices().remove(deviceId)
        this.dispatch(CastEvent.DeviceRemoved(targetDevice))
    }

    fun connectDevice(castDevice: CastDevice) {
        if (!castDevice.connectedState.value) {
            castDevice.connectedState.value = true
            this.dispatch(CastEvent.DeviceConnected(castDevice))
        }
    }

    fun disconnectDevice(castDevice: CastDevice) {
        // Deactivation comes first, so listeners see DeviceDeactivated before DeviceDisconnected.
        this.deactivateDevice(castDevice)
        if (castDevice.connectedState.value) {
            castDevice.connectedState.value = false
            this.dispatch(CastEvent.DeviceDisconnected(castDevice))
        }
    }

    /**
     * With no listener set, the event is dropped.
     */
    private fun dispatch(castEvent: CastEvent) = this.getEventListener()?.onCastEvent(castEvent)

    interface CastProviderFactory {
        fun create(): CastProvider
    }

    interface CastEventListener {
        fun onCastEvent(castEvent: CastEvent)
    }

    /**
     * Equality and hashing use only id and type, so a device's mutable fields and states can
     * change without altering its identity in maps or sets.
     */
    data class CastDevice(val id: String, val type: String) {
        fun getName(): String? = name
        fun getModel(): String? = model
        fun getTag(): Any? = tag
        fun getRemoteControl(): PlayerControls.PlayerFactory? = remoteControl
        fun getLastSeen(): Long = lastSeen
        fun getAddress(): String? = address
        fun getSession(): Any? = session


        fun setName(name: String?) {
            this.name = name
        }

        fun setModel(model: String?) {
            this.model = model
        }

        fun setSession(session: Any?) {
            this.session = session
        }

        fun setTag(tag: Any?) {
            this.tag = tag
        }

        fun setLastSeen(lastSeen: Long) {
            this.lastSeen = lastSeen
        }

        fun setRemoteControl(remoteControl: PlayerControls.PlayerFactory?) {
            this.remoteControl = remoteControl
        }

        fun setAddress(address: String?) {
            this.address = address
        }

        private var name: String? = null
        private var model: String? = null
        private var address: String? = null
        private var session: Any? = null
        private var remoteControl: PlayerControls.PlayerFactory? = null
        private var tag: Any? = null
        /**
         * Stays at Long.MAX_VALUE until setLastSeen is called.
         */
        private var lastSeen: Long = Long.MAX_VALUE
        val connectedState = ObservableValue(false)
        val selectedState = ObservableValue(false)

        override fun equals(other: Any?): Boolean {
            if (this === other)  return true
            if (other is CastDevice) {
                return this.id == other.id && this.type == other.type
            }
            return false
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

    }
}
