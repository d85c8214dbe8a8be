/*
 * Hands out player handles that hold a Player only while their focus group gives them one. The
 * companion keeps a process-wide registry of a catch-all default group plus named groups from
 * setPriorities, each with its own group priority, and fans their events out to registered
 * GroupListeners. Each PlayerFocus joins its group when built; updatePlayer, also reached through
 * the player property, flips the active flag, stores the player and notifies the single listener
 * and the subscribers, while withPlayer blocks wait in a queue until focus arrives.
 */
package com.naver.prismplayer.player

import android.content.Context
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlayerHandle.GroupListener
import com.naver.prismplayer.player.PlayerHandle.PlayerCondition
import com.naver.prismplayer.player.PlayerHandle.PlayerCondition.ConditionFactory
import com.naver.prismplayer.player.PlayerHandle.PlayerEventListener
import com.naver.prismplayer.utils.Cancelable
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArraySet

class PlayerFocus(
    focusGroup: FocusController,
    priority: Int,
    observer: PlayerEventListener? = null
) : PlayerHandle {
    companion object {
        /**
         * Shared counter for handle ids; each new PlayerFocus takes the current value and
         * increments it, so ids only grow and serve as both position and timestamp.
         */
        private var nextId = 0L
        /**
         * Next group priority for setPriorities: the default group takes Int.MAX_VALUE - 1000, the
         * first named group Int.MAX_VALUE - 999, the second Int.MAX_VALUE - 998, and so on; reset
         * does not rewind it.
         */
        private var nextPriority = Int.MAX_VALUE - 1000 + 1

        // Catch-all group for priorities that no registered group claims.
        private val defaultGroup = FocusGroup("*", Int.MAX_VALUE - 1000)
        private val groups = mutableListOf<FocusController>()
        private val observers = CopyOnWriteArraySet<GroupListener>()

        private val globalObserver = object : GroupListener {
            override fun onPriorityChanged(priority: Int) {
                observers.forEach { it.onPriorityChanged(priority) }
            }

            override fun onRangeChanged(start: Int, end: Int) {
                observers.forEach { it.onRangeChanged(start, end) }
            }

            override fun onPriorityRemoved(priority: Int) {
                observers.forEach { it.onPriorityRemoved(priority) }
            }
        }

        init {
            defaultGroup.setFocusListener(globalObserver)
        }

        fun addListener(observer: GroupListener) {
            observers += observer
        }

        fun removeListener(observer: GroupListener) {
            observers -= observer
        }

        /**
         * Appends a group without checking the name; if a name is registered twice, findGroup
         * returns the earlier one because find stops at the first match.
         */
        fun setPriorities(groupName: String, vararg priorities: Int) {
            val g = FocusGroup(groupName, nextPriority++, *priorities)
            g.setFocusListener(globalObserver)
            groups += g
        }

        fun findGroup(groupName: String): FocusController? {
            return if (groupName == "*") {
                defaultGroup
            } else {
                groups.find { it.getName() == groupName }
            }
        }

        fun getGroup(groupName: String = "*"): PlayerHandle? {
            return findGroup(groupName)?.getFocus()
        }

        fun getGroupPriority(groupName: String = "*"): Int {
            return findGroup(groupName)?.getPriority() ?: Integer.MAX_VALUE
        }

        fun getGroupById(priority: Int): FocusController {
            return groups.find { it.getIds().contains(priority) } ?: defaultGroup
        }

        fun getPlayer(priority: Int): PlayerHandle? {
            val group = getGroupById(priority)
            return group[priority]
        }

        /**
         * The default group wins; otherwise the first focused player in registration order is
         * returned.
         */
        fun getFocus(): PlayerHandle? {
            return defaultGroup.getFocus() ?: groups.mapNotNull { it.getFocus() }.firstOrNull()
        }

        fun getFocusPriority(): Int {
            return getFocus()?.priority ?: Integer.MAX_VALUE
        }

        fun requestFocus(priority: Int, observer: PlayerEventListener? = null): PlayerHandle {
            return SharedPlayerFocus.obtain(priority, observer)
        }

        fun requestFocus(priority: Int, observer: (PlayerHandle, Boolean, Player) -> Unit): PlayerHandle {
            return requestFocus(priority, FocusListenerAdapter(observer))
        }

        fun createFocus(priority: Int, observer: PlayerEventListener? = null): PlayerHandle {
            return PlayerFocus(getGroupById(priority), priority, observer)
        }

        fun createFocus(priority: Int, observer: (PlayerHandle, Boolean, Player) -> Unit): PlayerHandle {
            return createFocus(priority, FocusListenerAdapter(observer))
        }

        /**
         * When some player is focused, requests a new handle at that player's group priority
         * through FOCUS_MANAGER and applies the condition built by block; returns null when
         * nothing is focused.
         */
        fun runOnFocusedPlayer(block: (ConditionFactory) -> PlayerCondition): PlayerHandle? {
            val focusedPlayer = getFocus()
            if (focusedPlayer != null) {
                val focusManager = PlayerHandle.FOCUS_MANAGER
                return focusManager.requestFocus(focusManager.getGroupPriority(focusedPlayer.groupName)).apply {
                    applyCondition(block)
                }
            }
            return null
        }

        /**
         * Clears the default group and drops the named groups, but keeps the global observers and
         * both counters.
         */
        fun reset() {
            defaultGroup.reset()
            groups.clear()
        }
    }

    private val id = nextId++
    private val context = PrismPlayerApi.player.context
    override val groupName: String = focusGroup.getName()
    private val group = focusGroup
    private var focused = false
    private var suppressed = false
    private val listeners = ArrayList<PlayerEventListener>()
    private var observer: PlayerEventListener? = null
    /**
     * Blocks queued by withPlayer while inactive; they run once, in order, on the next focus gain.
     */
    private val pendingBlocks = LinkedList<(Player) -> Unit>()
    private var paddedTag: String = ""
    private var tag: String = ""
    private var heldPlayer: Player? = null

    /** Ids rise with every handle, so a later handle sorts before an earlier one of equal priority. */
    val timestamp: Long get() = id

    override var priority: Int = priority
        set(value) {
            field = value
            updateTags()
        }

    init {
        Logger.log("PlayerFocus", "${focusGroup.getName()}: ${getTag()} init")
        focusGroup.add(this)
        this.observer = observer
        // Tells the new observer at once when the group already has a player, passing isActive as
        // it stands after add.
        focusGroup.getPlayer()?.let { observer?.onFocusChanged(this, isActive, it) }
    }

    private fun updateTags() {
        // Right-aligns to 20 columns by prefixing 15 spaces and keeping the last 20 characters; a
        // 6-character label gets 14 spaces, and a label over 20 characters loses its head.
        paddedTag = ("               " + "${PriorityFormatter.toPriorityString(priority)}(#${position}|").takeLast(20)
        tag = "${PriorityFormatter.toPriorityString(priority)}(#${position})}"
    }

    private fun notifyFocusChange(focused: Boolean, player: Player) {
        if (focused) {
            // Pending blocks run before the suppression check, so a suppressed swap still flushes
            // them; the queue is copied and cleared first so each block runs once.
            if (pendingBlocks.isNotEmpty()) {
                val snapshots = pendingBlocks.toTypedArray()
                pendingBlocks.clear()
                snapshots.forEach {
                    it.invoke(player)
                }
            }
        }
        if (suppressed) {
            return
        }
        Logger.log("PlayerFocus", "${group.getName()}: ${getTag()} focusChange: $focused")
        listener?.onFocusChanged(this, focused, player)
        // Iterates a copy, so a listener may cancel its subscription during the callback.
        listeners.toList().forEach {
            it.onFocusChanged(this, focused, player)
        }
    }

    override val position: Long
        get() = id

    fun getPriority2(): Int {
        return priority
    }

    override var player: Player?
        get() = heldPlayer
        set(value) = updatePlayer(value)

    fun isFocused(): Boolean = isActive

    fun getContext(): Context {
        return context
    }

    fun updatePlayer(player: Player?) {
        // Setting the same player again, including null twice, does nothing and sends no event.
        if (player == this.heldPlayer) {
            return
        }
        this.focused = (player != null)
        // This order decides which player listeners see: on gaining focus the new player is stored
        // before notifying; on losing it the old player is reported with false and only then
        // replaced. Holding P, updatePlayer(null) notifies (false, P) and leaves heldPlayer null;
        // going from P straight to Q notifies (true, Q).
        if (isActive) {
            this.heldPlayer = player
        }
        this.heldPlayer?.let {
            notifyFocusChange(isActive, it)
        }
        if (!isActive) {
            this.heldPlayer = player
        }
    }

    fun setPaddedTag(tag: String) {
        paddedTag = tag
    }

    fun setTag(tag: String) {
        this.tag = tag
    }

    /**
     * The current group player is delivered right away only when runOnSubscribe is true.
     */
    override fun subscribe(runOnSubscribe: Boolean, observer: PlayerEventListener): Cancelable {
        listeners.add(observer)
        if (runOnSubscribe) {
            group.getPlayer()?.let {
                observer.onFocusChanged(this, isActive, it)
            }
        }
        return ObserverRegistration(listeners, observer)
    }

    override fun swap(player: Player, suppressEvent: Boolean): Player? {
        // Returns null without changes when no player is held or the same one is passed; otherwise
        // it releases through null, installs the new player, updates the group after each step and
        // returns the old one.
        val old = heldPlayer ?: return null
        if (old == player) {
            return null
        }
        // suppressEvent silences listener callbacks for both transitions but not queued blocks,
        // and the flag is restored to false at the end.
        suppressed = suppressEvent
        updatePlayer(null)
        group.setPlayer(null)
        updatePlayer(player)
        group.setPlayer(player)
        suppressed = false
        return old
    }

    override fun withPlayer(block: (Player) -> Unit) {
        if (isActive) {
            // Non-null here because focused becomes true only together with storing a non-null
            // player.
            block.invoke(heldPlayer!!)
        } else {
            pendingBlocks += block
        }
    }

    override var listener: PlayerEventListener?
        get() = observer
        set(listener) {
            this.observer = listener
            group.getPlayer()?.let {
                listener?.onFocusChanged(this, isActive, it)
            }
        }

    override val isActive: Boolean
        get() = focused

    override fun release() {
        // Listeners are cleared even when the handle was not in the group; the single listener set
        // through listener is kept.
        val exist = group.remove(this)
        listeners.clear()
        if (!exist) {
            return
        }
        Logger.log("PlayerFocus", "${group.getName()}: ${getTag()} release")
    }

    override fun move(index: Int): PlayerHandle {
        group.insert(this, index)
        return this
    }

    fun getPaddedTag(): String {
        if (paddedTag.isEmpty()) {
            updateTags()
        }
        return paddedTag
    }

    fun getTag(): String {
        if (tag.isEmpty()) {
            updateTags()
        }
        return tag
    }
}
