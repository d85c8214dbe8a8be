/*
 * Shared motion settings: one cubic-bezier easing curve and a fade-in that uses it, so that fades
 * across the viewer last and ease alike.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

/** The easing and fade the viewer's layers share. */
object AnimationConfig {

    /**
     * Every fade lasts 200 ms, whatever its start offset.
     */
    private const val FADE_IN_DURATION = 200L

    /** Eases in and out (the curve 0.25, 0.1, 0.25, 1). */
    val interpolator: Interpolator = PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f)

    /** Fades [view] in after [startOffset] ms. */
    fun fadeIn(view: View, startOffset: Long = 0L) {
        // startAnimation replaces any view animation already running on the view. The alpha
        // applies only while the animation runs, so the view's alpha property is not changed.
        view.startAnimation(AlphaAnimation(0f, 1f).also {
            it.duration = FADE_IN_DURATION
            it.startOffset = startOffset
            it.interpolator = interpolator
        })
    }
}
