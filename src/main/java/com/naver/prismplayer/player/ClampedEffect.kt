/*
 * Wraps a volume callback, clamping volumes into 0..1 and forwarding only changed values, while
 * duration and toString come from the wrapped callback.
 */
package com.naver.prismplayer.player

internal class ClampedEffect(val effect: PlayerSwitcher.VolumeCallback) : PlayerSwitcher.VolumeCallback {
    /**
     * Starts at -1, outside 0..1, so the first call is forwarded.
     */
    private var lastValue: Float = -1f

    override fun onVolumeChanged(player: PlayerControls, volume: Float) {
        val coercedValue = volume.coerceAtLeast(0f).coerceAtMost(1f)
        if (lastValue != coercedValue) {
            lastValue = coercedValue
            effect.onVolumeChanged(player, coercedValue)
        }
    }

    override fun getDuration(): Long = effect.getDuration()

    override fun toString(): String = effect.toString()
}
