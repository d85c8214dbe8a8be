/*
 * Everything the child views show flows through the shared UiContext. bindPlayer seeds it from the
 * player's current state, and then stateListener and castListener keep it current as events
 * arrive. Child listeners are found by walking the view tree once at bind and once at unbind, so
 * children added or removed in between are neither registered nor removed. Touch handling decides
 * at each ACTION_DOWN whether the gesture belongs to a child or to the gesture listeners, and
 * keeps that decision for the rest of the gesture.
 */
package com.naver.prismplayer.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.cast.CastEvent
import com.naver.prismplayer.player.cast.CastManager
import com.naver.prismplayer.player.cast.CastProvider
import com.naver.prismplayer.ui.listener.GestureHandler
import com.naver.prismplayer.ui.listener.PlayerEventListener
import com.naver.prismplayer.videoadvertise.AdEvent

/**
 * The player's view: binds a player to the [UiContext] that its child views share. On bind every
 * [PanelListener] below it gets [PanelListener.onOptionSelected], every player listener below it is
 * added to the player, and every UI event listener below it to the context's listeners; unbinding
 * undoes each. Touches on the view reach every [GestureHandler.GestureListener] below it while a
 * player is bound (taps, flings, pinches).
 */
open class PrismPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Open so that a subclass can supply its own context; every listener and child reads state
     * through it.
     */
    open val uiContext: UiContext = UiContext()

    val player: PrismPlayerApi? get() = uiContext.player

    /**
     * Multi views currently attached. isMultiView stays true until the last one detaches.
     */
    private val multiViews = mutableSetOf<View>()

    private val gestureHandler by lazy { GestureHandler(context) }

    /**
     * Copies player events into the context's observable values, so the UI does not need to query
     * the player.
     */
    private val stateListener = object : PlayerListener {
        override fun onStateChanged(state: PrismPlayerApi.PlayerState) {
            uiContext.playerState.value = state
            uiContext.isLoading.value = state == PrismPlayerApi.PlayerState.LOADING
            // Read again at every state change rather than once at bind.
            uiContext.controlListenerState.value = uiContext.player?.controlListener?.multiTapSeek == true
            if (state == PrismPlayerApi.PlayerState.FINISHED) uiContext.notifyEventListeners { onFinished() }
        }

        override fun onProgress(position: Long, duration: Long, bufferedPosition: Long) {
            uiContext.notifyEventListeners { onTimeChanged(position, duration) }
        }

        override fun onLiveStatusChanged(status: LiveStatus, previousStatus: LiveStatus?) {
            // copy keeps the context's other live-status fields, and time records when this change
            // arrived.
            val current = uiContext.liveStatus.value
            uiContext.liveStatus.value = current.copy(liveStatus = status, previousStatus = previousStatus,
                time = System.currentTimeMillis())
            uiContext.isEnded.value = status == LiveStatus.ENDED
        }

        override fun onAdEvent(event: AdEvent) {
            // Any ad event checks again whether an ad is present, rather than reading the event's
            // type.
            uiContext.streamType.value = if (uiContext.player?.ad != null) StreamType.AD else StreamType.CONTENT
        }
    }

    private val castListener = object : CastProvider.CastEventListener {
        override fun onCastEvent(castEvent: CastEvent) {
            uiContext.remoteEvent.value = castEvent
            uiContext.notifyEventListeners { onCastEvent(castEvent) }
        }
    }

    /**
     * Binding the same player again does nothing. A different player is unbound first, so the old
     * player's listeners do not stay attached.
     */
    fun bindPlayer(player: PrismPlayerApi) {
        if (uiContext.player === player) return
        unbindPlayer()
        uiContext.player = player
        // Seeded here because the listener reports only changes made after it is added.
        uiContext.playerState.value = player.state
        uiContext.isMuted.value = player.volume == 0f
        uiContext.isTimeMachine.value = player.media?.mediaMeta?.isTimeMachine == true
        player.liveStatus?.let { onLiveStatus(it) }
        player.addPlayerListener(stateListener)
        CastManager.addEventListener(castListener)
        descendants().forEach { view ->
            if (view is PlayerListener) player.addPlayerListener(view)
            if (view is PlayerEventListener) uiContext.listeners.add(view)
            if (view is PanelListener) view.onOptionSelected(uiContext)
            if (view is GestureHandler.GestureListener) gestureHandler.addListener(view)
        }
    }

    /**
     * Calls onOptionChanged on panels and removes each listener from where bindPlayer added it.
     * With no player bound, it does nothing.
     */
    fun unbindPlayer() {
        val player = uiContext.player ?: return
        descendants().forEach { view ->
            if (view is PanelListener) view.onOptionChanged(uiContext)
            if (view is GestureHandler.GestureListener) gestureHandler.removeListener(view)
            if (view is PlayerEventListener) uiContext.listeners.remove(view)
            if (view is PlayerListener) player.removePlayerListener(view)
        }
        player.removePlayerListener(stateListener)
        CastManager.removeEventListener(castListener)
        uiContext.player = null
        // Only the player and its state are reset; isMuted, liveStatus and the other values keep
        // what they last held.
        uiContext.playerState.value = PrismPlayerApi.PlayerState.IDLE
    }

    /** Whether a child (a control) took the touch that is going on. */
    private var touchTakenByChild = false

    /**
     * A touch that no child takes (a control's is its own) goes to the gesture listeners below it;
     * the view takes those its children leave.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val taken = super.dispatchTouchEvent(event)
        // Ownership of the gesture is decided at ACTION_DOWN and kept through its moves and
        // ACTION_UP. A drag that starts on a control therefore never reaches the gesture
        // listeners.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) touchTakenByChild = taken
        if (!touchTakenByChild) gestureHandler.onTouchEvent(event)
        // While a player is bound, the view claims every touch so that it keeps receiving the
        // gesture's later events.
        return taken || uiContext.player != null
    }

    fun addEventListener(listener: PlayerEventListener) = uiContext.listeners.add(listener)

    fun removeEventListener(listener: PlayerEventListener) = uiContext.listeners.remove(listener)

    /** A multi view now shows the video; the context says so while any is attached. */
    fun attachMultiView(view: View) {
        multiViews += view
        uiContext.isMultiView.value = true
    }

    fun detachMultiView(view: View) {
        multiViews -= view
        // Example: attach A and B, then detach A, and the value stays true; detach B as well, and
        // it becomes false.
        uiContext.isMultiView.value = multiViews.isNotEmpty()
    }

    /** How far the view is shown at full size while its window scales (1 when it is). */
    fun setScaleBias(scale: Float) {
        // Writes the scale straight into the context's progress value for the children to read.
        uiContext.progress.value = scale
    }

    /**
     * Unlike onLiveStatusChanged, this leaves previousStatus and time as they were.
     */
    private fun onLiveStatus(status: LiveStatus) {
        uiContext.liveStatus.value = uiContext.liveStatus.value.copy(liveStatus = status)
        uiContext.isEnded.value = status == LiveStatus.ENDED
    }

    /**
     * Depth-first, with each parent listed before its children, so nested groups and all their
     * children are visited.
     */
    private fun descendants(): List<View> {
        val views = mutableListOf<View>()
        fun walk(group: ViewGroup) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                views += child
                if (child is ViewGroup) walk(child)
            }
        }
        walk(this)
        return views
    }
}
