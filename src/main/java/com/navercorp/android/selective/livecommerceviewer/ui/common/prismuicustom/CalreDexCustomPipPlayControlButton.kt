/*
 * Play/pause toggle for the picture-in-picture panel, drawn with Lottie animations, whose selected
 * state mirrors whether the player is playing. onOptionSelected keeps the UiContext and watches
 * player state, and performClick uses that state to pause, play or request a replay. The
 * performedClick flag links the two paths so that a state change caused by a click is not animated
 * a second time.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.R
import com.naver.prismplayer.ui.UiBindings
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.listener.ReplyButtonType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.hideView

open class CalreDexCustomPipPlayControlButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr), PanelListener, PlayerEventListener {

    /**
     * Pair of Lottie asset names: the first is used when applyPlaybackAnimation gets isPlay true,
     * the second when false.
     */
    private val vodAnimation =
        "prismplayer_pause_to_play_animation_icon.json" to "prismplayer_pause_animation_icon.json"
    private var currentAnimation = vodAnimation
    private var uiContext: UiContext? = null
    /**
     * Set by performClick and cleared by the next non-buffering state update, so that update skips
     * its own animation.
     */
    private var performedClick: Boolean = false
    private var startReplayViewerWhenFinished: (() -> Unit)? = null

    init {
        isClickable = true
    }

    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        val player = uiContext.player

        if (player?.liveLatencyMode == LiveLatencyMode.LOW_LATENCY) {
            hideView()
        }

        isSelected = uiContext.player?.state == PrismPlayerApi.PlayerState.PLAYING

        // Whenever this binding fires, the button returns to the VOD animations and the static
        // play icon.
        UiBindings.bind(uiContext.streamType, uiContext.isMultiView) {
            if (isActivated) {
                isActivated = false
            }

            currentAnimation = vodAnimation
            setImageResource(R.drawable.prismplayer_play_control_icon)
        }

        uiContext.playerState.observe {
            when (it) {
                PrismPlayerApi.PlayerState.PLAYING -> true
                PrismPlayerApi.PlayerState.PAUSED -> false
                // Buffering leaves both the selected state and performedClick untouched, so a
                // click's flag survives the buffering before playback.
                PrismPlayerApi.PlayerState.BUFFERING -> return@observe
                PrismPlayerApi.PlayerState.FINISHED -> false
                else -> isSelected
            }.apply {
                // Only a real change acts: for example, PAUSED while selected flips the state, and
                // without a preceding click it plays the animation at speed 0.
                if (this != isSelected) {
                    if (performedClick.not()) {
                        applyPlaybackAnimation(isPlay = isSelected.not(), speed = 0f)
                    }

                    isSelected = this
                }

                performedClick = false
            }
        }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // After this, performClick still animates but reaches no player or listeners.
        this.uiContext = null

        isSelected = false
    }

    override fun performClick(): Boolean {
        uiContext?.apply {
            listeners?.dispatchViewEvent(this@CalreDexCustomPipPlayControlButton, -11)
        }

        performedClick = true
        // Clears the static icon set in the binding so the Lottie animation shows instead.
        setImageDrawable(null)

        applyPlaybackAnimation(isPlay = isSelected, speed = 1f)

        isSelected
            .apply {
                // Selected means playing, so a click pauses; otherwise IDLE requests a replay,
                // FINISHED runs the setReplayFinishedAction callback, and any other state plays.
                if (isSelected) {
                    uiContext?.player?.pause()
                } else {
                    when (uiContext?.player?.state) {
                        PrismPlayerApi.PlayerState.IDLE -> {
                            uiContext?.run {
                                replayRequested?.value = true
                                listeners?.forEach { listener ->
                                    listener.onReplyButtonChanged(true, ReplyButtonType.REPLAY)
                                }
                            }
                        }

                        PrismPlayerApi.PlayerState.FINISHED -> {
                            startReplayViewerWhenFinished?.invoke()
                        }

                        else -> uiContext?.player?.play()
                    }
                }
            }

        return super.performClick()
    }

    /**
     * Loads the chosen asset, stops any running animation, then starts it at the given speed.
     */
    private fun applyPlaybackAnimation(isPlay: Boolean, speed: Float) {
        setAnimation(if (isPlay) currentAnimation.first else currentAnimation.second)
        cancelAnimation()
        setSpeed(speed)
        playAnimation()
    }

    /**
     * Without this callback, a click in the FINISHED state does nothing.
     */
    fun setReplayFinishedAction(action: () -> Unit) {
        startReplayViewerWhenFinished = action
    }
}
