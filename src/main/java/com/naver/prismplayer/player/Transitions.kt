/*
 * Builds PlayerSwitcher and VolumeCallback values. transition wraps the out and in effects in a
 * TransitionController. fadeIn and fadeOut build interpolated volume ramps, instant builds a
 * delay, and parallel and sequence combine effects. crossfade fades out the previous player while
 * fading in the next over the same duration.
 */
package com.naver.prismplayer.player

import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlayerSwitcher.VolumeCallback

private const val TAG = "Transition"

/**
 * Creates a default [PlayerSwitcher] based on the specified in/out effects.
 * E.g., Executes the transition from the previous player to the next player.
 * The transition is completed after the maximum time of in/out effect.
 */
fun transition(
    outEffect: VolumeCallback = PlayerSwitcher.DEFAULTS.defaultState,
    inEffect: VolumeCallback = PlayerSwitcher.DEFAULTS.defaultState
): PlayerSwitcher {
    return TransitionController(outEffect, inEffect)
}

fun instant(durationMs: Long = 0L): VolumeCallback = DelayEffect(durationMs)

/**
 * Ramps from 0 to 1 over durationMs; fadeOut instead ramps toward 0.
 */
fun fadeIn(durationMs: Long = 500, interpolator: Interpolator = DecelerateInterpolator()): VolumeCallback =
    InterpolatedEffect(0f, 1f, durationMs, interpolator)

fun fadeOut(durationMs: Long = 500, interpolator: Interpolator = AccelerateInterpolator()): VolumeCallback =
    InterpolatedEffect(to = 0f, durationMs = durationMs, interpolator = interpolator)

fun parallel(vararg effects: VolumeCallback): VolumeCallback = ParallelEffect(*effects)

fun sequence(vararg effects: VolumeCallback): VolumeCallback = SequentialEffect(*effects)

fun crossfade(
    durationMs: Long = 500,
    outInterpolator: Interpolator = AccelerateInterpolator(),
    inInterpolator: Interpolator = DecelerateInterpolator()
): PlayerSwitcher =
    transition(fadeOut(durationMs, outInterpolator), fadeIn(durationMs, inInterpolator))

/**
 * The lambda is handed to discardLog, which never calls it, so callers' log messages are never
 * built.
 */
internal fun logTransition(log: (Logger, String) -> Unit) {
    // Disable logger as the default.
    discardLog(log)
}

private fun discardLog(@Suppress("UNUSED_PARAMETER") log: (Logger, String) -> Unit) {
}

/**
 * Straight-line mix: fraction 0.5 between 0.2 and 1 gives 0.2 + 0.8 × 0.5 = 0.6. Fractions outside
 * 0..1 extend past the ends.
 */
private fun lerp(fraction: Float, start: Float, end: Float): Float {
    return start + ((end - start) * fraction)
}

fun interpolate(fraction: Float, start: Float, end: Float): Float {
    return lerp(fraction, start, end)
}
