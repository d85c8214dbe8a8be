/*
 * Tests MergingCastProvider, which combines the devices of several cast providers into one list.
 * Two providers, of kinds "tv" and "speaker", report receivers by name; the ByName merger treats
 * equal names as one device and prefers the tv one for playback. The tests check merging and
 * numbering, selection reaching each provider that found a device, removal once the last finder
 * loses it, and the event order when a selected, active device disappears.
 */
package com.naver.prismplayer.player.cast

import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.MediaStreamSource
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.cast.CastProvider.CastDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicBoolean

/** A cast SDK stand-in of one [kind]: it finds the named receivers when scanning starts. */
private class ReceiverProvider(private val kind: String, private vararg val names: String) : CastProvider {
    private var eventListener: CastProvider.CastEventListener? = null
    private val devices = mutableMapOf<String, CastDevice>()
    private val scanning = AtomicBoolean(false)
    /**
     * Ids passed to setSelectedDevice, null for a clearing call, so tests see which providers a
     * merged selection reached.
     */
    val selected = mutableListOf<String?>()
    /**
     * One player shared by every device of this provider, so identity checks show whose remote
     * control a merged device uses.
     */
    val player = Fake().of<PlayerControls>()

    override fun getType() = kind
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
        names.forEach { name ->
            addDevice(CastDevice("$kind-$name", kind).apply {
                setName(name)
                setRemoteControl(object : PlayerControls.PlayerFactory {
                    override fun create(source: MediaStreamSource?) = player
                    override fun create() = player
                })
            })
        }
    }

    override fun onStop() {
        scanning.set(false)
    }

    override fun setSelectedDevice(castDevice: CastDevice?) {
        selected += castDevice?.id
        // Clearing disconnects the currently selected device; choosing one connects it.
        if (castDevice == null) getSelectedDevice()?.let { disconnectDevice(it) } else connectDevice(castDevice)
    }
}

/** Receivers of the same name are one device; the "tv" provider's plays when it has one. */
private object ByName : MergingCastProvider.DeviceMerger {
    override fun isSameDevice(device: CastDevice, newDevice: CastDevice) = device.getName() == newDevice.getName()
    override fun selectPrimary(devices: Collection<CastDevice>, item: MediaStreamSource?) = devices.firstOrNull { it.type == "tv" }
}

@RunWith(RobolectricTestRunner::class)
class MergingCastProviderTest {

    @Test
    fun devicesOfSeveralProvidersMergeAndSelectionReachesTheirProviders() {
        val tv = ReceiverProvider("tv", "Living room", "Kitchen")
        val speaker = ReceiverProvider("speaker", "Living room", "Study")
        val merging = MergingCastProvider.Factory(RuntimeEnvironment.getApplication(), ByName, object : CastProvider.CastProviderFactory {
            override fun create() = tv
        }, object : CastProvider.CastProviderFactory {
            override fun create() = speaker
        }).create()
        val events = mutableListOf<String>()
        merging.setEventListener(object : CastProvider.CastEventListener {
            override fun onCastEvent(castEvent: CastEvent) {
                // Each event is logged by class name and device id, e.g. "DeviceAdded 0".
                events += castEvent.javaClass.simpleName + " " + (castEvent.payload as CastDevice).id
            }
        })
        merging.start()

        // The receiver both providers found is shown once; merged devices are numbered as found.
        val devices = merging.getDevices().values.sortedBy { it.id }
        // Sorting by id gives find order: tv's two receivers first, then speaker's Study, since
        // speaker's Living room merged into the existing one.
        assertEquals(listOf("Living room", "Kitchen", "Study"), devices.map { it.getName() })
        // Every merged device, even Kitchen that only tv found, reports both provider kinds joined
        // by a semicolon.
        assertTrue(devices.all { it.type == "tv;speaker" })
        val (livingRoom, _, study) = devices

        // Selecting a merged device selects it in each provider that found it, and no other.
        merging.setSelectedDevice(study)
        assertEquals(listOf<String?>("speaker-Study"), speaker.selected)
        assertTrue(tv.selected.isEmpty())
        assertSame(study, merging.getSelectedDevice())
        merging.setSelectedDevice(null)
        // Clearing reaches speaker as a null selection.
        assertEquals(null, speaker.selected.last())
        assertEquals(null, merging.getSelectedDevice())

        merging.setSelectedDevice(livingRoom)
        // Living room was found by both providers, so each of them gets the selection.
        assertEquals("tv-Living room", tv.selected.single())
        assertEquals("speaker-Living room", speaker.selected.last())
        // Its player is the one of the device the merger picks.
        assertSame(tv.player, livingRoom.getRemoteControl()!!.create(null))

        // A merged device goes when the last provider that found it loses it.
        speaker.removeDevice(speaker.getDevices().getValue("speaker-Living room"))
        tv.removeDevice(tv.getDevices().getValue("tv-Kitchen"))
        assertEquals(listOf(livingRoom, study), merging.getDevices().values.sortedBy { it.id })
        assertEquals(
            listOf("DeviceAdded 0", "DeviceAdded 1", "DeviceAdded 2", "DeviceConnected 2", "DeviceDisconnected 2",
                "DeviceConnected 0", "DeviceRemoved 1"),
            events
        )

        merging.stop()
        // Stopping drops all merged devices.
        assertTrue(merging.getDevices().isEmpty())
    }

    @Test
    fun aSelectedDeviceThatGoesIsLetGoBeforeItIsReportedRemoved() {
        val tv = ReceiverProvider("tv", "Kitchen")
        val events = mutableListOf<String>()
        tv.setEventListener(object : CastProvider.CastEventListener {
            override fun onCastEvent(castEvent: CastEvent) {
                events += castEvent.javaClass.simpleName + " " + tv.getDevices().size
            }
        })
        tv.onStart()
        val kitchen = tv.getDevices().getValue("tv-Kitchen")
        // Selecting connects the device and activating marks it active, so removal has to undo
        // both.
        tv.setSelectedDevice(kitchen)
        tv.activateDevice(kitchen)

        tv.removeDevice(kitchen)
        // The count stays 1 through deactivation and disconnection and drops to 0 only at
        // DeviceRemoved: the device is let go before it leaves the map.
        assertEquals(
            listOf("DeviceAdded 1", "DeviceConnected 1", "DeviceActivated 1", "DeviceDeactivated 1",
                "DeviceDisconnected 1", "DeviceRemoved 0"),
            events
        )
    }
}
