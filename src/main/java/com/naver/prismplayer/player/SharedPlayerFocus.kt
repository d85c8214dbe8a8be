/*
 * Lets several callers share one player focus per group number. The companion registry maps each
 * group number to a FocusGroup, and the first obtain for a number creates the primary focus. Each
 * wrapper delegates PlayerHandle to that primary, adds itself to the group, and subscribes to the
 * primary so that focus changes reach its own listener and observers. release() takes the wrapper
 * out of the group, and removing the last one releases the primary and drops the registry entry.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlayerHandle.PlayerEventListener
import com.naver.prismplayer.utils.Cancelable

class SharedPlayerFocus private constructor(
        private val delegate: PlayerHandle,
        private val group: FocusGroup,
        observer: PlayerHandle.PlayerEventListener? = null
) : PlayerHandle by delegate {

    companion object {
        private const val TAG = "SharedPlayerFocus"

        /**
         * An entry lives from the first obtain for a group until the last wrapper of that group is
         * released.
         */
        private val focusRegistry = mutableMapOf<Int, FocusGroup>()

        fun obtain(group: Int, observer: PlayerHandle.PlayerEventListener? = null): PlayerHandle {
            // A second obtain with the same number reuses the existing primary instead of creating
            // another.
            val focusGroup = focusRegistry.getOrPut(group) {
                FocusGroup(PlayerFocus.createFocus(group))
            }
            return SharedPlayerFocus(focusGroup.primaryFocus, focusGroup, observer)
        }

        fun obtainWith(
                group: Int,
                observer: (PlayerHandle, Boolean, PrismPlayerApi) -> Unit
        ) =
                obtain(group, FocusListenerAdapter(observer))
    }

    private val observers = mutableListOf<PlayerEventListener>()

    private var subscription: Cancelable? = null

    override var listener: PlayerEventListener? = null
        set(value) {
            field = value
            // A newly set listener is told the current state right away if the group has a player;
            // setting null tells nobody.
            PlayerFocus.getGroup(groupName)?.player?.let {
                value?.onFocusChanged(this, isActive, it)
            }
        }

    init {
        Logger.log(TAG, "$groupName: $priority init")
        // The wrapper joins the group before subscribing, so the group already counts it when
        // changes start arriving.
        group.addFocus(this)
        listener = observer
        // Subscribes to the shared primary handle; the returned subscription also marks this
        // wrapper as not yet released. Nothing is replayed: the listener setter told the state.
        subscription = delegate.subscribe(false) { _, active, player ->
            notifyObservers(active, player)
        }
    }

    override fun subscribe(
            immediately: Boolean,
            observer: PlayerEventListener
    ): Cancelable {
        observers += observer
        // When immediately is true the observer gets the current state right away; when false it
        // waits for the next change.
        if (immediately) {
            PlayerFocus.getGroup(groupName)?.player?.let {
                observer.onFocusChanged(this, isActive, it)
            }
        }
        return ObserverRegistration(observers, observer)
    }

    override fun subscribe(
            immediately: Boolean,
            observer: (PlayerHandle, Boolean, PrismPlayerApi) -> Unit
    ): Cancelable {
        return subscribe(immediately, FocusListenerAdapter(observer))
    }

    /**
     * A null subscription marks the wrapper as released, so a second call does nothing.
     */
    override fun release() {
        subscription?.also {
            subscription = null
            Logger.log(TAG, "$groupName: $priority release")
            // isActive is read before removal, so the callback uses the value from before the
            // group changed.
            val active = isActive
            // Only a wrapper that leaves others behind sends the false notice. With A active and B
            // also present, releasing A tells A's observers false; later releasing B releases the
            // primary without a notice.
            group.removeFocus(this, {
                if (active) {
                    notifyObservers(false)
                }
            })
            listener = null
            observers.clear()
            // The primary subscription is cancelled only after the listener and observers are
            // cleared.
            it.cancel()
        }
    }

    private fun notifyObservers(isActive: Boolean, player: PrismPlayerApi? = null) {
        // Falls back to the group's player when none is passed, as in release(); with neither,
        // nothing is sent.
        val target = player ?: PlayerFocus.getGroup(groupName)?.player
        if (target != null) {
            listener?.onFocusChanged(this, isActive, target)
            observers.forEach {
                it.onFocusChanged(this, isActive, target)
            }
        }
    }


    private class FocusGroup(val primaryFocus: PlayerHandle) {

        val playerFocuses = mutableListOf<PlayerHandle>()

        private var released: Boolean = false

        fun addFocus(playerFocus: PlayerHandle) {
            playerFocuses += playerFocus
        }

        fun removeFocus(
                playerFocus: PlayerHandle,
                onRemaining: (() -> Unit)? = null,
                onEmpty: (() -> Unit)? = null
        ) {
            if (playerFocuses.remove(playerFocus)) {
                if (playerFocuses.isEmpty()) {
                    release()
                    onEmpty?.invoke()
                } else {
                    onRemaining?.invoke()
                }
            }
        }

        fun release() {
            // This guard lets removeFocus and direct callers trigger release without releasing the
            // primary twice.
            if (released) return
            val priority = primaryFocus.priority
            released = true
            primaryFocus.release()

            playerFocuses.clear()
            // The registry entry is removed under the primary's priority, which is read before the
            // primary is released.
            focusRegistry.remove(priority)
        }
    }

}
