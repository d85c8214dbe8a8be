/*
 * Merges the cast devices reported by several child CastProviders into combined devices, each
 * grouping the children the DeviceMerger judges to be the same device. Every child event passes
 * through providerListener to dispatchEvent, which updates the DeviceGroup kept as a merged
 * device's tag. The merged device's state is then recomputed from its children: connectedState is
 * true while any child's connectedState is true, and selectedState likewise. Playback on a merged
 * device goes through MergedPlayerFactory to one child picked by the merger. Start, stop and
 * selection are forwarded to the child providers, which are matched to children by type string.
 */
package com.naver.prismplayer.player.cast

import android.content.Context
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.MediaStreamSource
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.PlayerControls.PlayerFactory
import com.naver.prismplayer.player.cast.CastProvider.CastDevice
import com.naver.prismplayer.player.cast.CastProvider.CastEventListener
import com.naver.prismplayer.player.cast.CastProvider.CastProviderFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 복수개의 [CastProvider]들로부터 [CastDevice]를 수신하여 단일
 * [CastDevice]로 합쳐서 전달하는 [CastProvider]입니다.
 */
class MergingCastProvider internal constructor(
        private val context: Context,
        private val castProviders: List<CastProvider>,
        private val merger: DeviceMerger
) : CastProvider {

    companion object {

        private const val TAG = "MergingCastProvider"

        /**
         * Shared by every instance. DeviceHelper returns this same set, cleared first, for any
         * device whose tag is not a DeviceGroup, so nothing put into it survives the next such
         * call.
         */
        @Deprecated("")
        val listeners = CopyOnWriteArraySet<CastDevice>()

        private val helper = DeviceHelper()

    }

    /**
     * Each create() builds fresh child providers from the factories in the order passed, and that
     * order also sets the order of the joined type string.
     */
    class Factory(
            private val context: Context,
            private val merger: DeviceMerger,
            vararg factories: CastProviderFactory
    ) : CastProviderFactory {

        private val factories = factories.toList()

        override fun create(): CastProvider {
            return MergingCastProvider(context, factories.map { it.create() }, merger)
        }
    }

    /**
     * findSameDevice must get true from isSameDevice for every child of a group before it joins
     * that group. A null from selectPrimary makes MergedPlayerFactory fall back to the group's
     * first child.
     */
    interface DeviceMerger {

        /**
         * 주어진 두 기기가 동일한 기기인지 판단합니다.
         */
        fun isSameDevice(device: CastDevice, newDevice: CastDevice): Boolean

        /**
         * 주요 기기를 선택합니다.
         */
        fun selectPrimary(devices: Collection<CastDevice>, item: MediaStreamSource?): CastDevice?

    }

    private class DeviceHelper {

        fun describe(device: CastDevice): String {
            // For a connected device named "TV" with type "a" and id "7", this gives "[O] a(7
            // `TV`)". A disconnected device shows a blank instead of O.
            return "[${if (device.connectedState.value) "O" else " "}] ${device.type}(${device.id} `${device.getName()}`)"
        }

        fun clearDevices(): CopyOnWriteArraySet<CastDevice> {
            return getAllDevices().apply { clear() }
        }

        // 병합된 기기가 아니면 비워진 공용 집합을 반환합니다.
        fun getDevices(device: CastDevice): CopyOnWriteArraySet<CastDevice> {
            (device.getTag() as? DeviceGroup)?.let {
                // This is the group's live set, so adding to or removing from it changes the
                // merged device's children directly.
                return it.devices
            }
            return clearDevices()
        }

        fun getAllDevices(): CopyOnWriteArraySet<CastDevice> {
            return listeners
        }
    }

    /**
     * Stored as the merged device's tag. It starts with the original child device, not with the
     * merged copy.
     */
    private class DeviceGroup(device: CastDevice) {
        val devices = CopyOnWriteArraySet<CastDevice>().also {
            it.add(device)
        }
    }

    private class DeviceTreeLogger(private val tag: String) {

        /**
         * Logs the merged device line first, then one line per child prefixed with its index.
         */
        fun logTree(device: CastDevice, prefix: String = "") {
            Logger.e(tag, "$prefix| ${helper.describe(device)}")
            helper.getDevices(device).forEachIndexed { i, child ->
                Logger.verbose(tag, "$prefix$i | ${helper.describe(child)}")
            }
        }
    }

    /**
     * Children are looked up again on every create call, so the player follows the group's current
     * members.
     */
    private class MergedPlayerFactory(
            val merger: DeviceMerger,
            val device: CastDevice
    ) : PlayerFactory {

        override fun create(): PlayerControls {
            return create(null)
        }

        override fun create(mediaItem: MediaStreamSource?): PlayerControls {
            // Falls back to the first child when the merger picks none. An empty group leaves
            // primary null.
            val primary = merger.selectPrimary(helper.getDevices(device), mediaItem)
                    ?: helper.getDevices(device).firstOrNull()
            Logger.info(TAG, "create `Player` using `${primary?.let { helper.describe(it) }}`")
            // Throws when no child was found or the chosen child has no remote control.
            return primary?.getRemoteControl()?.create(mediaItem)
                    ?: throw IllegalStateException("No factory specified")
        }
    }

    /**
     * The merged provider has no player of its own. Each merged device carries a
     * MergedPlayerFactory instead.
     */
    override fun getRemoteControl(): PlayerFactory? = null

    override fun getHandle(): Any? = null

    /**
     * Gives merged devices their ids: the first gets "0", then "1", and so on. Ids are not reused
     * after a removal.
     */
    private var deviceCount = 0

    override fun getType(): String = type

    /**
     * For children of types "a" and "b", this yields "a;b". Every merged device takes this type,
     * so it never equals a single child's type.
     */
    private val type = run {
        castProviders.mapIndexed { index, provider ->
            if (index > 0) {
                ";${provider.getType()}"
            } else {
                provider.getType()
            }
        }.joinToString("")
    }

    override var listener: CastEventListener? = null

    /**
     * Searched by findMergedDevice and findSameDevice, and returned directly by getDevices.
     */
    private val castDevices = ConcurrentHashMap<String, CastDevice>()

    private val _ready = AtomicBoolean(false)

    // 모든 CaseProvider가 준비되어야만 준비된 것으로 판단합니다.
    override fun getScanning(): AtomicBoolean {
            // Recomputed on every call. It is true only when every child reports scanning, so it
            // is also true when there are no child providers.
            return _ready.apply {
                set(castProviders.find { !it.getScanning().get() } == null)
            }
    }

    override fun getDevices(): MutableMap<String, CastDevice> = castDevices

    private val providerListener = object : CastEventListener {

        override fun onCastEvent(castEvent: CastEvent) {
            dispatchEvent(castEvent)
        }

    }

    /**
     * Setting the listener here replaces any listener a child already had, so every child event
     * reaches dispatchEvent.
     */
    init {
        castProviders.forEach {
            it.listener = providerListener
        }
    }

    override fun onStart() {
        castProviders.forEach {
            it.start()
        }
    }

    override fun onStop() {
        castProviders.forEach {
            it.stop()
        }
    }

    override fun getSelectedDevice(): CastDevice? = super.getSelectedDevice()

    /**
     * Given a device, each child is passed to its own provider as that provider's selection. Given
     * null, the currently selected merged device is used instead, and null is passed to each
     * matching provider to clear it.
     */
    override fun setSelectedDevice(value: CastDevice?) {
            (value ?: getSelectedDevice())?.let { device ->
                helper.getDevices(device).forEach { child ->
                    val selectedChild = value?.run { child }
                    // Only the first provider whose type equals the child's type is used. A child
                    // whose type matches no provider is skipped.
                    castProviders.find { it.getType() == child.type }
                            ?.apply {
                                setSelectedDevice(selectedChild)
                            }
                }
            }
    }

    override fun removeDevice(castDevice: CastDevice) {
        super.removeDevice(castDevice)
    }

    override fun getEventListener(): CastEventListener?
        = listener

    override fun connectDevice(castDevice: CastDevice) {
        super.connectDevice(castDevice)
    }

    override fun deactivateDevice(castDevice: CastDevice) {
        super.deactivateDevice(castDevice)
    }

    override fun disconnectDevice(castDevice: CastDevice) {
        super.disconnectDevice(castDevice)
    }

    override fun addDevice(castDevice: CastDevice) {
        super.addDevice(castDevice)
    }

    override fun activateDevice(castDevice: CastDevice) {
        super.activateDevice(castDevice)
    }

    override fun setEventListener(listener: CastEventListener?) {
        this.listener = listener
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    /**
     * Matches on id alone and returns the first merged device that has a child with that id.
     */
    private fun findMergedDevice(device: CastDevice): CastDevice? {
        castDevices.values.forEach { mergedDevice ->
            helper.getDevices(mergedDevice).forEach { child ->
                if (child.id == device.id) {
                    return mergedDevice
                }
            }
        }
        return null
    }

    /**
     * Copies the activation state into the matching child's selectedState, then recomputes the
     * merged device. Devices in no group are ignored.
     */
    private fun onConnectionChanged(device: CastDevice, selected: Boolean) {
        Logger.verbose(TAG, "onConnectionChanged: selected=$selected, `${helper.describe(device)}`")

        findMergedDevice(device)?.let { mergedDevice ->
            helper.getDevices(mergedDevice).forEach { child ->
                if (child.id == device.id
                        && child.selectedState.value != selected
                ) {
                    child.selectedState.value = selected
                }
            }
            updateConnection(mergedDevice)
        }
    }

    /**
     * An added device that is already grouped only refreshes its group. An unknown device joins
     * the first group it matches, or else becomes a new merged device. A removal drops the child
     * and removes the merged device once its group is empty.
     */
    private fun onDeviceChanged(device: CastDevice, added: Boolean) {
        Logger.verbose(TAG, "onDevice${if (added) "Added" else "Removed"}: ${helper.describe(device)}")

        val mergedDevice = findMergedDevice(device)
        if (added) {
            if (mergedDevice == null) {
                val sameDevice = findSameDevice(device)
                if (sameDevice == null) {

                    // The copy gets the next counter id and the joined type. Its name, last-seen
                    // time, model and address are copied from the first child.
                    device.copy((deviceCount++).toString(), type).also { newDevice ->
                        val group = DeviceGroup(device)
                        newDevice.setName(device.getName())
                        newDevice.setLastSeen(device.getLastSeen())
                        newDevice.setModel(device.getModel())
                        newDevice.setAddress(device.getAddress())
                        newDevice.setTag(group)

                        // 재생할 아이템에 따라 merger가 고른 기기의 플레이어를 사용한다.
                        newDevice.setRemoteControl(MergedPlayerFactory(merger, newDevice))
                        Logger.info(
                                TAG,
                                "Add new `${helper.describe(newDevice)}`"
                        )

                        addDevice(newDevice)
                    }
                } else {
                    // The merged device's last-seen time becomes the newest among its children,
                    // now including this one.
                    Logger.e(TAG, "Merge `${helper.describe(device)}` with `${helper.describe(sameDevice)}")
                    helper.getDevices(sameDevice).add(device)
                    updateTimestamp(sameDevice)
                }
            } else {
                // The group is left as it is. If the merged device is connected, the re-added
                // child is pushed as the selection to the provider of its type.
                Logger.e(TAG, "Update `${mergedDevice.getName()}` by `${helper.describe(device)}`")
                updateTimestamp(mergedDevice)

                if (mergedDevice.connectedState.value) {
                    Logger.info(TAG, "Select a newly added device. ${helper.describe(device)}")
                    castProviders.find { it.getType() == device.type }?.apply {
                        setSelectedDevice(device)
                    }
                }
            }
        } else if (mergedDevice != null) {
            // The child is removed by id, so it does not have to be the same object that was
            // added.
            helper.getDevices(mergedDevice).run {
                firstOrNull { it.id == device.id }?.let {
                    remove(it)
                }

                if (isEmpty()) {
                    Logger.info(TAG, "Remove `${helper.describe(mergedDevice)}`")
                    removeDevice(mergedDevice)
                } else {
                    Logger.e(TAG, "Child `${helper.describe(device)}` removed")
                    // The group still has children, so both states are recomputed from the
                    // remaining ones.
                    updateSelection(mergedDevice)
                    updateConnection(mergedDevice)
                }
            }
        }
    }

    /**
     * Connected and Disconnected events drive connectedState through onSelectionChanged. Activated
     * and Deactivated events drive selectedState through onConnectionChanged. Errors are forwarded
     * unchanged, and other events are dropped.
     */
    private fun dispatchEvent(castEvent: CastEvent) {
        when (castEvent) {
            is CastEvent.DeviceAdded -> onDeviceChanged(castEvent.castDevice, true)
            is CastEvent.DeviceRemoved -> onDeviceChanged(castEvent.castDevice, false)
            is CastEvent.DeviceConnected -> onSelectionChanged(castEvent.castDevice, true)
            is CastEvent.DeviceDisconnected -> onSelectionChanged(castEvent.castDevice, false)
            is CastEvent.DeviceActivated -> onConnectionChanged(castEvent.castDevice, true)
            is CastEvent.DeviceDeactivated -> onConnectionChanged(castEvent.castDevice, false)
            is CastEvent.ErrorEvent -> listener?.onCastEvent(castEvent)
            else -> {
            }
        }
    }

    /**
     * Copies the connection into the matching child's connectedState, then recomputes the merged
     * device's connectedState.
     */
    private fun onSelectionChanged(device: CastDevice, selected: Boolean) {
        Logger.verbose(TAG, "onSelectionChanged: selected=$selected, `${helper.describe(device)}`")

        findMergedDevice(device)?.let { mergedDevice ->
            helper.getDevices(mergedDevice).forEach { child ->
                if (child.id == device.id
                        && child.connectedState.value != selected
                ) {
                    child.connectedState.value = selected
                }
            }
            updateSelection(mergedDevice)
        }
    }

    private fun updateConnection(device: CastDevice) {
        // With children whose selectedState is false and true, connected is true. If the merged
        // device's selectedState is false, activateDevice is called. Nothing is called when the
        // two already agree.
        val connected = helper.getDevices(device).firstOrNull { it.selectedState.value } != null
        if (connected != device.selectedState.value) {
            if (connected) {
                Logger.e(TAG, "Connected: `${helper.describe(device)}`")
                activateDevice(device)
            } else {
                Logger.e(TAG, "Disconnected: `${helper.describe(device)}`")
                deactivateDevice(device)
            }
        }
    }

    private fun updateTimestamp(device: CastDevice) {
        // Children last seen at 5 and 9 give 9. An empty group keeps the merged device's own
        // value.
        device.setLastSeen(helper.getDevices(device).maxByOrNull { it.getLastSeen() }?.getLastSeen() ?: device.getLastSeen())
    }

    private fun updateSelection(device: CastDevice) {
        // The merged device counts as connected while at least one child is connected.
        // connectDevice or disconnectDevice is called only on a change.
        val selected = helper.getDevices(device).firstOrNull { it.connectedState.value } != null
        if (selected != device.connectedState.value) {
            if (selected) {
                Logger.e(TAG, "Selected: `${helper.describe(device)}`")
                connectDevice(device)
            } else {
                Logger.e(TAG, "UnSelected: `${helper.describe(device)}`")
                disconnectDevice(device)
            }
        }
    }

    /**
     * Without a device, every merged device is logged with a "#index-" prefix.
     */
    private fun dumpDevices(device: CastDevice? = null, tag: String = TAG) {
        DeviceTreeLogger(tag).let {
            device?.let { device -> it.logTree(device) } ?: run {
                castDevices.values.forEachIndexed { i, device ->
                    it.logTree(device, "#$i-")
                }
            }
        }
    }

    // 모든 하위 기기와 동일하다고 판단되는 병합 기기를 찾습니다.
    private fun findSameDevice(device: CastDevice): CastDevice? {
        // The first merged device in map order that passes wins. A group with no children passes,
        // because none() is true on an empty set.
        castDevices.values.forEach { mergedDevice ->
            if (helper.getDevices(mergedDevice)
                            .none { !merger.isSameDevice(it, device) }) {
                return mergedDevice
            }
        }
        return null
    }
}
