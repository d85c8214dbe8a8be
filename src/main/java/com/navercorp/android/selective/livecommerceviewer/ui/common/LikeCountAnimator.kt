/*
 * Plays a short floating label animation for like counts on one text view. startLikeAnimation
 * fills a shared animation set with a fade in, a delayed fade out and an upward slide.
 * showLikeCount sets the text, shows the view and runs that set, then hides and resets the view
 * when it ends. startLikeAnimation therefore must run before showLikeCount, or the set has no
 * animations to play.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.resetView
import com.navercorp.android.selective.livecommerceviewer.tools.extension.showView
import com.navercorp.android.selective.livecommerceviewer.tools.utils.AnimationConfig
import listener.AnimationListener
import resource.R

class LikeCountAnimator(
    private val tvIncreaseLike: TextView
) {
    companion object {
        private const val FADE_IN_DURATION = 300L
        private const val FADE_OUT_DURATION = 300L
        private const val SLIDE_DURATION = 600L
    }

    private val animationSet by lazy {
        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet(false)
    }

    // 좋아요 애니메이션 세트 구성
    fun startLikeAnimation() {
        val fadeIn = AlphaAnimation(0f, 1f).apply {
            duration = FADE_IN_DURATION
            interpolator = AnimationConfig.interpolator
        }

        val fadeOut = AlphaAnimation(1f, 0f).apply {
            // The offset equals the fade-in duration, so the fade out runs from 300 ms to 600 ms
            // and ends together with the 600 ms slide.
            startOffset = FADE_OUT_DURATION
            duration = FADE_OUT_DURATION
            interpolator = AnimationConfig.interpolator
        }

        // The view moves only vertically, from 5 px below to 20 px above its position, a rise of
        // 25 px.
        val move = TranslateAnimation(0f, 0f, 5f, -20f).apply {
            duration = SLIDE_DURATION
            interpolator = LinearInterpolator()
        }

        animationSet.apply {
            addAnimation(fadeIn)
            addAnimation(fadeOut)
            addAnimation(move)
        }
    }

    /**
     * 좋아요를 화면에 표시하고 애니메이션을 실행하는 함수
     */
    fun showLikeCount(newLikeCount: Int) {
        // Each call replaces the listener, so only one end handler is attached to the shared set.
        animationSet.setAnimationListener(object : AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                tvIncreaseLike.hideView()
                tvIncreaseLike.resetView()
            }
        })

        tvIncreaseLike.apply {
            text = context.getString(R.string.selective_like_count_text, newLikeCount)
            showView()
            startAnimation(animationSet)
        }
    }
}
