package com.navercorp.android.selective.livecommerceviewer.tools.extension

import com.airbnb.lottie.LottieAnimationView
import com.navercorp.android.selective.livecommerceviewer.ui.common.LiveStatus2

fun LottieAnimationView.bindBadge(badge: LiveStatus2) {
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

    // Vibrates 30 ms after the replay starts, for 15 ms.
    vibrate(context, delayMs = 30, durationMs = 15)
}
