/*
 * Keeps a set of player focus handles ordered by priority and recency, and hands one shared player
 * to the head of that order. Each add, insert, remove or pause change first records the previous
 * head, then changes the ordered set, then calls updateFocus. updateFocus detaches every handle
 * that is not the head, creates or releases the player as a head appears or vanishes, and reports
 * the new priority range to the player and the group listener. While the group is paused the set
 * still changes, but the player hand-off waits until reactivation replays it.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.logger.Logger
import java.util.TreeSet

/**
 * A Group with same priority.
 *
 * @see PlayerFocus.Companion.groupOf
 */
class FocusGroup(
    private val name: String,
    private val priority: Int,
    vararg priorities: Int
) : FocusController {

    override fun getName(): String = name

    override fun getPriority(): Int = priority

    /**
     * The primary priority is always included, and because this is a set, repeated values collapse
     * into one.
     */
    private val ids: Set<Int> = priorities.toMutableSet().apply { add(priority) }

    override fun getIds(): Set<Int> = ids

    private var player: PrismPlayerApi? = null

    override fun getPlayer(): PrismPlayerApi? = player

    override fun setPlayer(player: PrismPlayerApi?) {
        this.player = player
    }

    private var focusListener: PlayerHandle.GroupListener? = null

    override fun getFocusListener(): PlayerHandle.GroupListener? = focusListener

    override fun setFocusListener(listener: PlayerHandle.GroupListener?) {
        focusListener = listener
    }

    override fun getFocus(): PlayerHandle? = if (focuses.isNotEmpty()) focuses.first() else null

    override fun isActive(): Boolean = active

    override fun setPaused(pause: Boolean) {
        active = !pause
    }

    override fun size(): Int = focuses.size

    override fun contains(focus: PlayerFocus): Boolean = focuses.contains(focus)

    private var active = true
        set(value) {
            if (field == value) return
            field = value
            val prev = focuses.firstOrNull { it.isFocused() }
            // Passes the handle that still holds the player as previous, so reactivating with an
            // unchanged head hits the no-change path and a head that changed while paused gets it.
            updateFocus(prev, prev?.priority)
        }

    /**
     * Ordered by FocusComparator, so a handle's priority must not change while it sits in the set;
     * insert removes the handle and re-adds it around that change.
     */
    private val focuses = TreeSet<PlayerFocus>(FocusComparator)

    override fun get(priority: Int): PlayerHandle? {
        // If several handles share this priority, the first in order, which is the newest by
        // timestamp, is returned.
        return focuses.firstOrNull { it.priority == priority }
    }

    override fun add(playerFocus: PlayerFocus) {
        // The head is captured before adding, so updateFocus can tell whether the new handle
        // displaced it.
        val prev = getFocus()
        focuses.add(playerFocus)
        updateFocus(prev, prev?.priority) {
            focusListener?.onPriorityChanged(playerFocus.priority)
        }
        if (Logger.isEnabled()) {
            Logger.z("PlayerFocus", describe())
        }
    }

    override fun insert(playerFocus: PlayerFocus, priority: Int) {
        require(PlayerFocus.getGroupById(priority) == this) { "`priority: $priority` should be in $ids!" }
        val prevPriority = playerFocus.priority
        if (prevPriority == priority) {
            // if priority not changed
            return
        }
        // Focus and head state are read before re-sorting, so the callback can compare the old
        // state with the new.
        val hasFocus = playerFocus.isFocused()
        val prevFocus = getFocus()
        val prevFocusPriority = prevFocus?.priority
        // `updateFocus` based on priority and timestamp
        focuses.remove(playerFocus)
        playerFocus.priority = priority
        focuses.add(playerFocus)
        // callback
        updateFocus(prevFocus, prevFocusPriority) {
            focusListener?.onPriorityChanged(priority)
            focusListener?.onPriorityRemoved(prevPriority)
            // When the head is still the same handle but that handle moved, the range change is
            // reported anyway, from the new priority back to the old one.
            if (!it && hasFocus) { // focus not changed
                focusListener?.onRangeChanged(priority, prevPriority)
            }
        }
    }

    override fun remove(playerFocus: PlayerFocus): Boolean {
        if (!focuses.contains(playerFocus)) {
            return false
        }
        val prevFocus = getFocus()
        val hasFocus = playerFocus.isFocused()
        focuses.remove(playerFocus)
        // Only the focused handle holds the player; clearing it here leaves updateFocus free to
        // pass the player to the next head.
        if (hasFocus) {
            playerFocus.player = null
        }
        updateFocus(prevFocus, prevFocus?.priority) {
            focusListener?.onPriorityRemoved(playerFocus.priority)
        }
        if (Logger.isEnabled()) {
            Logger.z("PlayerFocus", describe())
        }
        return true
    }

    override fun reset() {
        // Clears without calling updateFocus, so neither the listener nor the player is told about
        // the removed handles.
        player?.release()
        player = null
        focuses.clear()
    }

    private fun describe(verbose: Boolean = true): String {
        val sb = StringBuilder()
        if (name.isNotBlank()) {
            sb.append(name)
            sb.append(": ")
        }
        if (!verbose) {
            sb.append("ls -al")
            focuses.forEach {
                sb.append('\n').append(it.getPaddedTag()).append("focus: ").append(if (it.isFocused()) "O" else "X")
            }
        } else {
            focuses.forEachIndexed { index, it ->
                if (index > 0) sb.append(", ")
                if (it.isFocused()) {
                    sb.append("focus=`${it.getTag()}`")
                } else {
                    sb.append(it.getTag())
                }
            }
        }
        return sb.toString()
    }

    private fun updateFocus(
        prevFocus: PlayerHandle?,
        prevPriority: Int?,
        callback: ((focusChanged: Boolean) -> Unit)? = null
    ) {
        val focus = if (focuses.isNotEmpty()) {
            focuses.first()
        } else {
            null
        }
        // relayout
        focuses.forEach {
            // Every handle except the head loses the player, even while the group is paused.
            if (it !== focus) it.player = null
        }
        // When paused, player creation, release and callbacks are deferred; the active setter
        // reruns this method once the group is resumed.
        if (!active) {
            return
        }
        if (prevFocus == focus) {
            // IGNORE: state not changed
            callback?.invoke(false)
            return
        }
        if (focus != null) {
            // The player is created lazily for the first head and reused across head changes; it
            // is released only when the set empties.
            if (player == null) {
                Logger.e("PlayerFocus", "$name: create PrismPlayer")
                player = PrismPlayer.create()
            }
            focus.player = player
        } else {
            Logger.e("PlayerFocus", "$name: release PrismPlayer")
            player?.release()
            player = null
        }

        // The new focus priority goes out as the low end of the range, which the focus tasks wait on.
        val ctgy = focus?.priority ?: Int.MAX_VALUE
        callback?.invoke(true)

        // Example: the head moves from a handle at 5 to one at 3, so 3 goes to the player and the
        // listener gets the range (3, 5). On an emptied set the player is already null, so only
        // the listener hears (Int.MAX_VALUE, previous priority).
        player?.sendAction("PLAYER_PRIORITY", ctgy)
        focusListener?.onRangeChanged(ctgy, prevPriority ?: Int.MAX_VALUE)
    }

    object FocusComparator : Comparator<PlayerFocus> {
        override fun compare(a: PlayerFocus?, b: PlayerFocus?): Int {
            // Example: priorities 3 and 5 give -2, so 3 sorts first; equal priorities with
            // timestamps 100 and 200 put 200 first. Equal priority and timestamp compare as 0,
            // which the TreeSet treats as the same element, so the second add is dropped.
            val value = a!!.priority - b!!.priority
            if (value == 0) {
                return (b.timestamp - a.timestamp).toInt()
            }
            return value
        }
    }
}
