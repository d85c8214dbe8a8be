/*
 * Checks CastManager's flow: start() starts an added provider and shows the devices it found in
 * devices, and selecting a device connects it through that provider. stop() then clears the
 * devices and the selection. The listener records only event class names, so the final list shows
 * which events fired and in what order.
 */
package com.naver.prismplayer.player.cast

import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.cast.CastProvider.CastDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicBoolean

/** A cast SDK stand-in: it "finds" one receiver when scanning starts and connects what is selected. */
class LivingRoomProvider : CastProvider {
    /**
     * Devices are kept by id; scanning is the flag that onStart and onStop flip.
     */
    private var eventListener: CastProvider.CastEventListener? = null
    private val devices = mutableMapOf<String, CastDevice>()
    private val scanning = AtomicBoolean(false)

    override fun getType() = "test"
    override fun getHandle(): Any? = null
    override fun getEventListener() = eventListener
    override fun setEventListener(listener: CastProvider.CastEventListener?) {
        eventListener = listener
    }
    override fun getRemoteControl(): PlayerControls.PlayerFactory? = null
    override fun getDevices() = devices
    override fun getScanning() = scanning

    override fun onStart() {
        scanning.set(true)
        // The device's type matches getType, and its id is the key it is stored under.
        addDevice(CastDevice("tv-1", "test").apply { setName("Living room") })
    }

    override fun onStop() {
        scanning.set(false)
    }

    override fun setSelectedDevice(castDevice: CastDevice?) {
        // Null falls back to the interface's own handling; any device is connected at once.
        if (castDevice == null) super.setSelectedDevice(null) else connectDevice(castDevice)
    }
}

@RunWith(RobolectricTestRunner::class)
class CastManagerTest {

    @Test
    fun scanningFindsDevicesThatCanBeSelectedAndStopClearsThem() {
        val provider = LivingRoomProvider()
        val events = mutableListOf<String>()
        // Providers and listeners are registered on CastManager itself, not on an instance.
        CastManager.addProviders(provider)
        CastManager.addEventListener(object : CastProvider.CastEventListener {
            override fun onCastEvent(castEvent: CastEvent) {
                events += castEvent.javaClass.simpleName
            }
        })

        CastManager.start()
        val device = CastManager.devices!!.single()
        assertEquals("Living room", device.getName())

        CastManager.selectDevice(device)
        assertSame(device, CastManager.selectedDevice)
        assertSame(provider, CastManager.connectedProvider)

        CastManager.stop()
        assertTrue(CastManager.devices!!.isEmpty())
        assertNull(CastManager.selectedDevice)
        // Stop emptied the devices and the selection without adding events of its own.
        assertEquals(listOf("DeviceAdded", "DeviceConnected"), events)
    }
}
