/*
 * Effects compose: delays and interpolated ramps can be grouped in parallel or in sequence, and
 * each group maps the progress it is given onto its members' own durations.
 */
package com.naver.prismplayer.player

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.naver.prismplayer.player.PlayerSwitcher.VolumeCallback

/*
 * The volume effects of a player switch. Each is told how far (0..1) through its own duration the
 * switch is and sets the player's volume from that.
 */

/** Takes its time and leaves the volume alone. */
class DelayEffect(private val durationMs: Long) : VolumeCallback {
    override fun getDuration(): Long = durationMs

    /**
     * Sets nothing, so in a sequence it only holds back the effects after it.
     */
    override fun onVolumeChanged(player: PlayerControls, volume: Float) {}

    override fun toString() = "DelayEffect($durationMs)"
}

/** Moves the volume from [from] to [to] along [interpolator]. */
class InterpolatedEffect @JvmOverloads constructor(
    private val from: Float = 1f,
    private val to: Float = 1f,
    private val durationMs: Long,
    private val interpolator: Interpolator = LinearInterpolator()
) : VolumeCallback {
    override fun getDuration(): Long = durationMs

    override fun onVolumeChanged(player: PlayerControls, volume: Float) {
        // The interpolator reshapes the progress first; interpolate then places the volume between
        // from and to.
        player.volume = interpolate(interpolator.getInterpolation(volume), from, to)
    }

    override fun toString() = "InterpolatedEffect($from -> $to, $durationMs)"
}

/** Runs all effects at once; it lasts as long as the longest. */
class ParallelEffect(private vararg val effects: VolumeCallback) : VolumeCallback {
    /**
     * A group with no effects lasts 0.
     */
    override fun getDuration(): Long = effects.maxOfOrNull { it.duration } ?: 0L

    override fun onVolumeChanged(player: PlayerControls, volume: Float) {
        // Progress through the whole group turns back into elapsed time, so a shorter effect
        // reaches 1 early and stays there; for example, durations 200 and 400 at progress 0.25
        // give elapsed 100, so the effects get 0.5 and 0.25.
        val elapsed = volume * duration
        effects.forEach { effect ->
            if (effect.duration > 0) effect.onVolumeChanged(player, (elapsed / effect.duration).coerceAtMost(1f))
        }
    }
}

/** Runs the effects one after the other; it lasts as long as all of them. */
class SequentialEffect(private vararg val effects: VolumeCallback) : VolumeCallback {
    override fun getDuration(): Long = effects.sumOf { it.duration }

    override fun onVolumeChanged(player: PlayerControls, volume: Float) {
        var start = 0L
        // This is the same time scale as in ParallelEffect: durations 200 and 300 at progress 0.6
        // give elapsed 300, so the first effect gets 1 and the second gets 100/300.
        val elapsed = volume * duration
        for (effect in effects) {
            val length = effect.duration
            // Effects not yet reached are skipped, and zero-length ones never run; finished ones
            // keep being told 1.
            if (length > 0 && elapsed >= start) {
                effect.onVolumeChanged(player, ((elapsed - start) / length).coerceAtMost(1f))
            }
            start += length
        }
    }
}
