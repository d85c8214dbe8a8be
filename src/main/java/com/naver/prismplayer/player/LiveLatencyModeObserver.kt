/*
 * Delegated-property observer for the live latency mode that notifies the player on every
 * assignment and, when the mode really changes during playback with a source set, may restart the
 * current source.
 */
package com.naver.prismplayer.player

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class LiveLatencyModeObserver(initialValue: LiveLatencyMode, private val player: PrismExoPlayer) :
        ObservableProperty<LiveLatencyMode>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: LiveLatencyMode, newValue: LiveLatencyMode) {
        // Runs on every assignment, even when the old and new modes are equal, and before any
        // restart check.
        player.onLatencyModeChanged(oldValue, newValue)
        if (oldValue != newValue && player.state.isPlaybackState && player.source != null) {
            val source = player.source!!
            if (player.isRestartNeeded(source)) {
                // Track names in slots 0 and 1 are captured before restartCurrent and reapplied
                // after it, in that order.
                val trackName0 = player.trackNames[0]
                val trackName1 = player.trackNames[1]
                player.restartCurrent()
                player.applyTrackName0(trackName0)
                player.applyTrackName1(trackName1)
            }
        }
    }
}
