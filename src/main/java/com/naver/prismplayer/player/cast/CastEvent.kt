/*
 * Models each change a cast provider reports as a sealed event. Every subclass fixes an integer
 * type code and carries its device or error as payload, so listeners can branch either on the
 * subclass or on the type and payload fields. Empty takes the defaults, TYPE_EMPTY with no
 * payload.
 */
package com.naver.prismplayer.player.cast

import com.naver.prismplayer.player.cast.CastProvider.CastDevice

/**
 * The constructor is private, so only the nested subclasses below can create events and the set of
 * event kinds is closed.
 */
sealed class CastEvent private constructor(val type: Int = TYPE_EMPTY, val payload: Any? = null) {
    companion object {
        const val TYPE_EMPTY = 0     // no message
        const val TYPE_DEVICE_ADDED = 2   // new Cast Device is added.
        const val TYPE_DEVICE_REMOVED = 4   // Cast Device is removed.
        const val TYPE_DEVICE_CONNECTED = 6   // Cast Device is connected.
        const val TYPE_DEVICE_DISCONNECTED = 8   // Cast Device is disconnected.
        const val TYPE_DEVICE_ACTIVATED = 10  // Device Activated
        const val TYPE_DEVICE_DEACTIVATED = 12  // Device Deactivated
        const val TYPE_ERROR = 14  // Device Error raised.
    }

    object Empty : CastEvent()

    class DeviceAdded(val castDevice: CastDevice) : CastEvent(TYPE_DEVICE_ADDED, castDevice)

    class DeviceRemoved(val castDevice: CastDevice) :
        CastEvent(TYPE_DEVICE_REMOVED, castDevice)

    class DeviceConnected(val castDevice: CastDevice) :
        CastEvent(TYPE_DEVICE_CONNECTED, castDevice)

    class DeviceDisconnected(val castDevice: CastDevice) :
        CastEvent(TYPE_DEVICE_DISCONNECTED, castDevice)

    class DeviceActivated(val castDevice: CastDevice) :
        CastEvent(TYPE_DEVICE_ACTIVATED, castDevice)

    class DeviceDeactivated(val castDevice: CastDevice) :
        CastEvent(TYPE_DEVICE_DEACTIVATED, castDevice)

    /**
     * The payload here is the throwable itself, so code reading payload cannot assume it is always
     * a CastDevice.
     */
    class ErrorEvent(val throwable: Throwable) : CastEvent(TYPE_ERROR, throwable)
}
