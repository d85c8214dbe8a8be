package com.naver.prismplayer.player

import android.util.Log
import com.naver.prismplayer.player.PlayerControls.PlayerState

/**
 * Default values
 */
const val DEFAULT_SPEED = 1f
const val DEFAULT_TIMEOUT_MS = 20_000L

/**
 * Passes [event] to the player's event callback, if any.
 */
fun PlayerControls.invokeEvent(event: PlayerEvent) {
    playerInfoListener?.invoke(event)
}

/**
 * Passes each of [events] to the player's event callback, in order.
 */
fun PlayerControls.invokeEvents(vararg events: PlayerEvent) {
    events.forEach { invokeEvent(it) }
}

/**
 * PREPARING counts as playback but not as prepared; FINISHED counts as prepared but not as
 * playback.
 */
private val PLAYBACK_STATES = setOf(
    PlayerState.PREPARING,
    PlayerState.PLAYING,
    PlayerState.BUFFERING,
    PlayerState.PAUSED
)

/**
 * Return false if this state is terminate
 */
val PlayerState.isPlaybackState: Boolean
    get() = PLAYBACK_STATES.contains(this)

private val PREPARED_STATES = setOf(
    PlayerState.PLAYING,
    PlayerState.BUFFERING,
    PlayerState.PAUSED,
    PlayerState.FINISHED
)

/**
 * Return true if this has been prepared to play.
 */
val PlayerState.isPrepared: Boolean
    get() = PREPARED_STATES.contains(this)

/**
 * Rebases track disables
 */
fun PlayerControls.rebaseTrackDisabled(trackDisables: Map<Int, Boolean>) {
    trackDisables.forEach { (type, disabled) ->
        if (disabled) {
            setTrackEnabled(type, disabled)
        }
    }
}

fun PlayerControls.sendAction(
    name: String,
    userData: Any? = null,
    needSynchronized: Boolean = false
) {
    sendAction(
        Action(
            name = name,
            userData = userData,
            needSynchronized = needSynchronized
        )
    )
}

fun PlayerControls.sendLog(message: String, level: Int = Log.DEBUG) {
    // The message is dropped when no event callback is set.
    playerInfoListener?.invoke(PlayerEvent.LogMessage(message, level))
}

fun PlayerControls.updateSelectedTrack(type: Int, id: String?) {
    // Without a source this does nothing.
    val source = this.source ?: return
    // Builds a copied map with the new entry and assigns a read-only copy, so the previous map
    // object is not mutated. A null id is stored as an entry rather than removing the type.
    source.trackNames = this.source?.trackNames?.toMutableMap()?.let { trackNames ->
        trackNames[type] = id
        trackNames.toMap()
    } ?: emptyMap()
}

fun PlayerControls.updateSelectedTrackGroup(index: Int) {
    source?.selectGroup(index)
}
