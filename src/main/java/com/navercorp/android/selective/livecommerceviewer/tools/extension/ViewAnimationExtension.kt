/*
 * Short property animations, run through ViewPropertyAnimator, for showing and hiding views;
 * timing comes from the constants here and easing from AnimationConfig.interpolator. slideIn
 * offsets the view, shows it and animates it back to its laid-out place, while slideOut animates
 * it up, then hides it and resets it. A new animate() call on the same view takes over the
 * properties a running one animates.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.view.View
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AnimationConfig

private const val SLIDE_DURATION = 300L
private const val FADE_DURATION = 200L
private const val SHOWN_DURATION = 5000L

/** Shows the view, fading it in (a property animation, so a running view animation goes on). */
fun View.fadeIn() {
    // Alpha is set to 0 before show, so the view never appears at full opacity for a frame.
    alpha = 0f
    show()
    animate().alpha(1f).setDuration(FADE_DURATION).start()
}

/**
 * Runs [onStart], then shows the view, sliding it in from [direction] over [duration] ms (at once
 * for 0), then runs [onEnd] once it has shown a while.
 */
fun View.slideIn(
    direction: SlideDirection = SlideDirection.TOP,
    duration: Long = SLIDE_DURATION,
    onStart: () -> Unit = {},
    onEnd: () -> Unit = {},
) {
    onStart()
    // The offset is 20 dp, negative for LEFT and TOP: at density 3 a TOP slide starts at
    // translationY -60 and ends at 0.
    val distance = (if (direction == SlideDirection.LEFT || direction == SlideDirection.TOP) -1 else 1) * 20.dpToPx().toFloat()
    val horizontal = direction == SlideDirection.LEFT || direction == SlideDirection.RIGHT
    // Only the axis of the direction is offset; the other is set to 0, clearing any earlier
    // offset.
    translationX = if (horizontal) distance else 0f
    translationY = if (horizontal) 0f else distance
    show()
    // onEnd is posted SHOWN_DURATION (5000 ms) after the slide ends, so with the defaults it runs
    // 5300 ms after the call.
    animate().translationX(0f).translationY(0f).setDuration(duration)
        .setInterpolator(AnimationConfig.interpolator).withEndAction { postDelayed(onEnd, SHOWN_DURATION) }.start()
}

/** Slides the view out upwards and hides it. */
fun View.slideOut(duration: Long = SLIDE_DURATION) {
    animate().translationY(-20.dpToPx().toFloat()).setDuration(duration)
        .setInterpolator(AnimationConfig.interpolator)
        .withEndAction {
            hide()
            // Reset after hiding, so the next show or slideIn starts from the laid-out place.
            translationY = 0f
        }.start()
}

/** Shows the view fading in, or hides it. */
fun View.setVisibleAnimated(visible: Boolean) = if (visible) fadeIn() else hide()
