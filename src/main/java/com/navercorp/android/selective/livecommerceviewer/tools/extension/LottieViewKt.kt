package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.os.VibrationEffect
import com.airbnb.lottie.LottieAnimationView
import com.navercorp.android.selective.livecommerceviewer.ui.common.LiveStatusBadge

fun LottieAnimationView.bindBadge(badge: LiveStatusBadge) {
    // Plays the badge's animation asset when it has one, otherwise falls back to a static icon.
    badge.animationAsset?.also {
        setAnimation(it)
        playAnimation()
    } ?: setImageResource(badge.iconRes)
    contentDescription = getStringFromRes(badge.labelRes)
}

/**
 * Plays the animation again and gives a short vibration feedback.
 */
fun LottieAnimationView.restartAnimation() {
    playAnimation()

    // A 15 ms vibration at the default strength as the replay starts.
    context.vibrate(15, VibrationEffect.DEFAULT_AMPLITUDE)
}

/** Shows the animation and plays it, or stops it and hides it. */
fun LottieAnimationView.setShowing(showing: Boolean) {
    setVisible(showing)
    if (showing) playAnimation() else cancelAnimation()
}
