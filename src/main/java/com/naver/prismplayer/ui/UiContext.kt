/*
 * Every state field here is an ObservableValue with a starting value, so a view that monitors one,
 * or pairs two with UiBindings.bind, has a defined value before any update arrives. Events, not
 * state, reach views as PlayerEventListener calls sent through notifyEventListeners. The animation
 * settings and endPosition are plain properties, so a change to them is seen only by code that
 * reads them later.
 */
package com.naver.prismplayer.ui

import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.live.LiveStatusModel
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.ui.listener.ListenerSet
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.utils.ObservableValue

/**
 * What the views of a [PrismPlayerView] share: the bound player, the UI event listeners and the
 * player's state as observable values, kept up to date by the player view.
 */
open class UiContext {
    /**
     * Every view can read it, but only code inside this module can set it (internal set), so views
     * cannot swap the bound player; it is null while no player is bound.
     */
    var player: PrismPlayerApi? = null
        internal set

    val listeners = ListenerSet()

    val playerState = ObservableValue(PrismPlayerApi.PlayerState.IDLE)
    /**
     * Starts as a STARTED status with a zero value, so observers hold a non-null model before any
     * live status arrives.
     */
    val liveStatus = ObservableValue(LiveStatusModel("", LiveStatus.STARTED, null, 0L))
    val finishBehavior = ObservableValue(FinishBehavior.REPLAY_VIEW)
    val streamType = ObservableValue(StreamType.CONTENT)
    val controlsVisible = ObservableValue(false)
    val isMultiView = ObservableValue(false)
    /** How far the player is shown at full size: 1 when it is. */
    val progress = ObservableValue(1f)
    /**
     * Not observable: the default animation lasts 300 ms, and changing either property notifies
     * nobody.
     */
    var animationEnabled = true
    var animationDuration = 300L
    /** The video's scale mode: 0 fits the video in the view, 2 fills it. */
    val scaleMode = ObservableValue(0)
    val isLocked = ObservableValue(false)
    val isControlsLocked = ObservableValue(false)
    val hideMiniMap = ObservableValue(false)

    /** Zoom of the live video: whether it is zoomed, and what may stop a pinch. */
    val zoomResetState = ObservableValue(false)
    val pinchState = ObservableValue(false)
    val pinchGestureState = ObservableValue(false)
    val scaleLockState = ObservableValue(false)
    val smoothPinchState = ObservableValue(false)

    /** Hover zoom: whether it is zooming, and what keeps it from starting. */
    val zoomingState = ObservableValue(false)
    val controlListenerState = ObservableValue(false)
    val subtitleState = ObservableValue(true)
    val adState = ObservableValue(false)
    /** Set when a replay is asked for from the idle state. */
    val replayRequested = ObservableValue(false)
    /** Whether the bound player plays without sound. */
    val isMuted = ObservableValue(false)
    /** Whether the bound live has ended, and whether the bound player is loading its media. */
    val isEnded = ObservableValue(false)
    val isLoading = ObservableValue(false)

    /** The video's width over its height, null while unknown. */
    val aspectRatio = ObservableValue<Float?>(null)
    /** Whether the overlays are kept hidden, and whether the bound live can be seeked back (its time machine). */
    val overlayHidden = ObservableValue(false)
    val isTimeMachine = ObservableValue(false)
    /** Whether position texts show the time left, and whether the bound media allows it. */
    val remainingTimeEnabled = ObservableValue(false)
    val remainingTimeSupported = ObservableValue(false)
    /** Where the bound media's playback ends (ms), when it ends before its duration. */
    var endPosition = Long.MAX_VALUE
    /**
     * Starts at CastEvent.Empty rather than null, so observers never have to handle a missing
     * event.
     */
    val remoteEvent = ObservableValue<CastEvent>(CastEvent.Empty)

    /**
     * Hands block to ListenerSet.dispatchAll, which runs it against the registered listeners.
     */
    fun notifyEventListeners(block: PlayerEventListener.() -> Unit) = listeners.dispatchAll(block)
}
