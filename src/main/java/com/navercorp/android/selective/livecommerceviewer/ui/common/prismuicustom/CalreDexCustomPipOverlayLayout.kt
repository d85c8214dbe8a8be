/*
 * Drives the fading and auto-hiding of a player controls overlay from player, panel, gesture, key
 * and ad callbacks. onOptionSelected stores the UiContext and observes its state, and
 * onOptionChanged clears it. Every path ends in showControls or hideControls, which fade this
 * view, record controlsVisible and notify listeners. A single delayed hideRunnable is rescheduled
 * or cancelled along these paths. isSeeking and the player state decide whether it hides anything
 * when it fires.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.ui.PanelListener
import com.naver.prismplayer.ui.UiContext
import com.naver.prismplayer.ui.component.DoubleTapAction
import com.naver.prismplayer.ui.extensions.fadeVisibility
import com.naver.prismplayer.ui.extensions.PlayerExtensions
import com.naver.prismplayer.ui.listener.GestureHandler.GestureListener
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.ui.utils.KeyAction
import com.naver.prismplayer.ui.utils.resolveKeyAction
import com.naver.prismplayer.videoadvertise.AdEvent
import com.naver.prismplayer.videoadvertise.AdEvent.AdEventType
import com.navercorp.android.selective.livecommerceviewer.tools.extension.isPointInHitRect

open class CalreDexCustomPipOverlayLayout @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attributes, defStyleAttr), PlayerListener,
    PanelListener,
    PlayerEventListener, GestureListener {

    companion object {
        private const val TAG = "OverlayLayout"
        /**
         * Delay before scheduleAutoHide's runnable fires, for example 3 seconds after the last
         * touch while live.
         */
        private const val AUTO_HIDE_DELAY_MS = 3000L
    }

    // When true, the controls are not shown once playback finishes
    var isLoopPlaying = false

    /**
     * Set by onEventStarted and cleared by onCompleted; while true, hideRunnable leaves the
     * controls visible.
     */
    private var isSeeking = false
    /**
     * Set in onOptionSelected and nulled in onOptionChanged; while null, the safe calls skip
     * visibility, animation and listener updates.
     */
    private var uiContext: UiContext? = null

    private val player: PrismPlayerApi?
        get() = uiContext?.player

    /**
     * Returns PlayerExtensions.isNotGlad for the current player; when that is false it also hides
     * the controls without animation, so callers that return early leave them hidden.
     */
    private fun checkPlayerVisible(): Boolean {
        if (!PlayerExtensions.isNotGlad(uiContext?.player)) hideControls(false)
        return PlayerExtensions.isNotGlad(uiContext?.player)
    }

    private fun scheduleAutoHide() {
        // Removing first keeps at most one pending hide, so calls at 0 s and 2 s restart the
        // countdown and hide at 5 s, not 3 s.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, AUTO_HIDE_DELAY_MS)
    }

    // Hides visible controls after the delay while playing, unless a seek is in progress
    private val hideRunnable = Runnable {
        // Only a PLAYING player is auto-hidden, so controls shown while PAUSED or FINISHED stay up
        // when the timer fires.
        if (player?.state == PrismPlayerApi.PlayerState.PLAYING) {
            if (uiContext?.controlsVisible?.value == true && !isSeeking) {
                hideControls(true)
            }
        }
    }

    override fun onDoubleTapAction(doubleTapAction: DoubleTapAction, horizontalOffset: Float) {
        hideControls(false)
    }

    /**
     * Shows with autoHide false, which cancels any pending hide for the whole event until
     * onCompleted reschedules it.
     */
    override fun onEventStarted() {
        isSeeking = true
        showControls(false, false)
    }

    fun hideControls(animate: Boolean) {
        Logger.e(TAG, "hide: animate = $animate")

        // Cancel all scheduled auto hide runnables
        removeCallbacks(hideRunnable)
        // The flag is stored on uiContext and read back for the duration, so a null uiContext
        // always fades with 0 ms.
        uiContext?.animationEnabled = animate
        fadeVisibility(
            this,
            View.INVISIBLE,
            if (uiContext?.animationEnabled == true) uiContext?.animationDuration ?: 0L else 0L,
        ) {
            // Listeners are told about the hidden state in the callback passed to fadeVisibility,
            // while controlsVisible below is cleared right away.
            uiContext?.notifyEventListeners { onPlayStateChanged(false) }
        }
        uiContext?.controlsVisible?.value = false
    }

    /** Shows or hides the controls again as they are now. */
    fun invalidateControllers(animate: Boolean) {
        // Showing through here uses the default autoHide, so it also restarts the hide timer.
        if (uiContext?.controlsVisible?.value == true) showControls(animate) else hideControls(animate)
    }

    override fun onCompleted() {
        scheduleAutoHide()
        // Clearing the flag lets the timer just scheduled hide the controls again.
        isSeeking = false
    }

    /**
     * JvmOverloads lets Java callers omit autoHide, which then defaults to true.
     */
    @JvmOverloads
    fun showControls(animate: Boolean, autoHide: Boolean = true) {
        // Exits before changing the timer or visibility when checkPlayerVisible reports false.
        if (!checkPlayerVisible()) return
        Logger.e(TAG, "show: animate = $animate")

        if (autoHide) {
            scheduleAutoHide()
        } else {
            // Without a pending hide, the controls stay until something calls hideControls.
            removeCallbacks(hideRunnable)
        }
        uiContext?.animationEnabled = animate
        fadeVisibility(
            this,
            View.VISIBLE,
            if (uiContext?.animationEnabled == true) uiContext?.animationDuration ?: 0L else 0L,
        )
        uiContext?.controlsVisible?.value = true

        uiContext?.notifyEventListeners { onPlayStateChanged(true) }
    }

    /**
     * Each call adds a fresh set of observers on the given context.
     */
    override fun onOptionSelected(uiContext: UiContext) {
        this.uiContext = uiContext
        uiContext.streamType.observe {
            checkPlayerVisible()
        }
        uiContext.playerState.observe {
            when (it) {
                PrismPlayerApi.PlayerState.LOADING -> hideControls(false)
                // Finished playback keeps the controls up with no auto hide, unless isLoopPlaying
                // is set.
                PrismPlayerApi.PlayerState.FINISHED -> if (!isLoopPlaying) showControls(false, false)
                PrismPlayerApi.PlayerState.PLAYING, PrismPlayerApi.PlayerState.PAUSED -> scheduleAutoHide()
                else -> Unit
            }
            // Runs after each state change, so a player failing the visibility check hides the
            // controls whatever the branch above did.
            checkPlayerVisible()
        }
        uiContext.isEnded.observe {
            if (it) hideControls(false)
        }
        uiContext.isLocked.observe {
            // Locks hide the controls only for live playback.
            if (it && player?.isLive == true) hideControls(false)
        }
        uiContext.isControlsLocked.observe {
            if (it && player?.isLive == true) hideControls(false)
        }
        uiContext.isLoading.observe {
            if (it) hideControls(false)
        }
    }

    override fun onOptionChanged(uiContext: UiContext) {
        // Hides while uiContext is still set, so controlsVisible and the listeners are updated
        // before the reference is dropped.
        hideControls(false)
        this.uiContext = null
    }

    override fun onAdEvent(event: AdEvent) {
        when (event.type) {
            AdEventType.CONTENT_PAUSE_REQUESTED,
            AdEventType.CONTENT_RESUME_REQUESTED,
            AdEventType.COMPLETED,
            AdEventType.SKIPPED,
            -> {
                // Ad pause, resume, completion and skip all hide the controls without animation.
                hideControls(false)
            }

            else -> Unit
        }
    }

    override fun onDetachedFromWindow() {
        Logger.e(TAG, "onDetachedFromWindow")
        // Hiding also cancels the pending runnable before the view leaves the window.
        hideControls(false)
        super.onDetachedFromWindow()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        Logger.e(TAG, "onInterceptTouchEvent : ${uiContext?.player?.isLive}")
        // While live, restart the auto hide timer and leave the touch to the children
        if (player?.isLive == true) {
            scheduleAutoHide()
            return false
        }
        // Outside live playback, ConstraintLayout's default interception applies and the timer is
        // not touched.
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Every branch ends by returning super.onKeyDown's result, whichever action ran.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        player?.let { player ->
            when (resolveKeyAction(keyCode, player.state)) {
                KeyAction.SHOW -> showControls(animate = false)
                KeyAction.PLAY -> {
                    player.play()
                    hideControls(animate = false)
                }
                KeyAction.PAUSE -> {
                    player.pause()
                    // Pausing shows the controls and schedules a hide, but the runnable skips
                    // PAUSED, so they stay visible.
                    showControls(animate = false)
                }
                KeyAction.UNKNOWN -> return super.onKeyDown(keyCode, event)
                else -> Unit
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        // Taps that fail isPointInHitRect return false without toggling anything.
        if (!isPointInHitRect(
                event.x.toInt(),
                event.y.toInt(),
            )
        ) return false

        val playerState = player?.state
        // Only PLAYING, PAUSED and FINISHED allow a tap to toggle. For example, during LOADING the
        // tap returns false.
        val show_controller_by_type = (playerState == PrismPlayerApi.PlayerState.PLAYING
                || playerState == PrismPlayerApi.PlayerState.PAUSED
                || playerState == PrismPlayerApi.PlayerState.FINISHED)

        if (show_controller_by_type) {
            // Locked controls, a locked screen or an active ad leave the tap unconsumed and the
            // controls unchanged.
            if (uiContext?.isControlsLocked?.value == true) return false
            if (uiContext?.isLocked?.value == true) return false
            if (uiContext?.adState?.value == true) return false
            // Toggles with animation and consumes the tap.
            if (uiContext?.controlsVisible?.value == true) {
                hideControls(animate = true)
            } else {
                showControls(animate = true)
            }
            return true
        }
        return false
    }

    override fun onLoadingChanged(isZooming: Boolean) {
        // The parameter is named isZooming; when it is true, the controls hide without animation.
        if (isZooming) {
            hideControls(animate = false)
        }
    }
}
