/*
 * Wraps a PlayerControls so that, while the inner player's isPrepared is false, it exposes only a
 * window of its media: position and duration are shifted to start at startMs, and playback is
 * stopped once the clip length is reached. prepare hooks a listener onto the inner player. Its
 * first TimelineChangedEvent marks the wrapper ready, seeks to startMs, applies any seek queued
 * before then, and builds an EndTrigger. Every inner event is rewritten or forwarded to this
 * wrapper's own listeners and then passed to the trigger, which polls the shifted position while
 * playing. reset, reached from prepare, stop and release, clears this state and detaches the
 * listeners.
 */
package com.naver.prismplayer.player

import android.view.Surface
import com.naver.prismplayer.Clip
import com.naver.prismplayer.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

/**
 * Player decorator that limits playback of [player] to the range between [startMs] and [endMs].
 */
internal class ClippingPlayer private constructor(
    private val player: PlayerControls,
    private val startMs: Long = 0,
    private val endMs: Long = PlayerControls.PlayerConstants.TIME_END_OF_SOURCE
) : PlayerControls by player {

    /**
     * Set only through onError2; reset does not clear it, so it survives a new prepare.
     */
    override var error: Throwable? = null
        private set
    /**
     * Built only for a bounded endMs that lies past startMs; otherwise it stays null and nothing
     * ends the clip early.
     */
    private var clipEndTrigger: EndTrigger? = null
    /**
     * True from the first TimelineChangedEvent after prepare until reset; while false, seekTo
     * queues its target instead of seeking.
     */
    private var ready: Boolean = false
    override var playerInfoListener: ((PlayerEvent) -> Unit)? = null
    override var eventListener: ((PlayerEvent2) -> Unit)? = null
    /**
     * Long.MIN_VALUE + 1 means no pending seek; only values above 0 are applied, so a queued seek
     * to 0 is dropped.
     */
    private var pendingPositionMs: Long = Long.MIN_VALUE + 1

    /**
     * Invokes [block] once the position of [player] reaches [startMs], polling every [intervalMs] while playing.
     */
    private class EndTrigger(
        private val player: PlayerControls,
        private val startMs: Long,
        private val intervalMs: Long = DEFAULT_INTERVAL_MS,
        private val block: () -> Unit
    ) {

        private var disposable: Disposable? = null

        private fun onPosition(position: Long) {
            // position > 0 keeps a zero position from firing, even when startMs is 0 or less; the
            // flag limits block to one run per reset.
            if (position > 0 && startMs <= position && !fired.get()) {
                block()
                fired.set(true)
            }
        }

        private fun cancelTimer() {
            disposable?.dispose()
            disposable = null
        }

        private fun startTimer() {
            cancelTimer()
            // Emits at once and then every intervalMs on the main thread; the earlier cancelTimer
            // leaves at most one subscription running.
            disposable = Observable.interval(0, intervalMs, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe {
                        onPosition(player.currentPosition)
                    }
        }

        private val fired = AtomicBoolean(false)

        fun reset() {
            cancelTimer()
            fired.set(false)
        }

        fun onEvent(event: PlayerEvent2) {
            when (event) {
                is PlayerEvent2.PlaybackStateEvent -> {
                    when (event.state) {
                        // Polling runs only in PLAYING while isPrepared is false. Any other
                        // state stops the timer.
                        PlayerState.PLAYING -> if (!player.isPrepared) startTimer()
                        else -> cancelTimer()
                    }
                }
                is PlayerEvent2.ProgressEvent -> if (!player.isPrepared) {
                    // Progress events give an extra check between timer ticks.
                    onPosition(player.currentPosition)
                }
                else -> Unit
            }
        }
    }

    /**
     * Listeners hear only real changes, so setting the same state twice emits once.
     */
    override var state: PlayerState by Delegates.observable(PlayerState.IDLE) { _, old, new ->
        if (old != new) {
            eventListener?.invoke(PlayerEvent2.PlaybackStateEvent(new))
        }

    }

    private var playingClipping: Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new && new) {
            // Sent only on the false-to-true edge, so once per prepare, since reset sets the flag
            // back to false.
            playerInfoListener?.invoke(PlayerEvent.Range(currentPosition, player.duration))
        }
    }

    private fun attachListeners() {
        // Each event is handled below and then handed to clipEndTrigger, so a trigger created by a
        // TimelineChangedEvent also sees that same event.
        player.eventListener = { event ->
            when (event) {
                is PlayerEvent2.TimelineChangedEvent -> {
                    eventListener?.invoke(event)
                    if (!isPrepared) {
                        ready = true
                        if (startMs > 0) {
                            // startMs is an absolute media position, so it is sought directly. A
                            // queued seek follows and, being clip-relative, wins: startMs 10000
                            // with pending 5000 ends at 15000.
                            seekInternal(startMs, false)
                        }
                        if (pendingPositionMs > 0) {
                            seekInternal(pendingPositionMs, true)
                            pendingPositionMs = Long.MIN_VALUE + 1
                        }
                        // The trigger compares against the clip length because it reads this
                        // wrapper's shifted currentPosition: endMs 30000 and startMs 10000 fire at
                        // shifted 20000, which is media 30000. When it fires, stop resets the
                        // wrapper before the state becomes FINISHED.
                        val resolvedDuration = endMs - startMs
                        if (endMs != PlayerControls.PlayerConstants.TIME_END_OF_SOURCE && resolvedDuration > 0) {
                            Logger.e(TAG, "TimelineChanged resolvedDuration = $resolvedDuration")
                            clipEndTrigger = EndTrigger(this, resolvedDuration) {
                                stop()
                                state = PlayerState.FINISHED
                            }
                        }
                    }
                }
                is PlayerEvent2.PlaybackStateEvent -> {
                    if (event.state == PlayerState.PLAYING && ready) {
                        // A clip starting at or after the media's end cannot play, so playback
                        // stops, an error is reported and the state is forced to IDLE.
                        if (startMs >= player.duration) {
                            stop()
                            onError2(PlayerError(PlayerError.Source.Type.UNKNOWN.code, "startMs >= player.duration"))
                            state = PlayerState.IDLE
                        } else {
                            playingClipping = true
                            state = event.state
                        }
                    } else {
                        state = event.state
                    }
                }
                is PlayerEvent2.PositionEvent -> {
                    // Re-emitted with the shifted position instead of the inner event's value.
                    eventListener?.invoke(PlayerEvent2.PositionEvent(currentPosition))
                }
                is PlayerEvent2.ErrorEvent -> {
                    onError2(event.error)
                }
                else -> {
                    eventListener?.invoke(event)
                }
            }
            clipEndTrigger?.onEvent(event)
        }
        player.playerInfoListener = { event ->
            playerInfoListener?.invoke(event)
        }
    }

    private fun detachListeners() {
        player.eventListener = null
        player.playerInfoListener = null
    }

    private fun reset() {
        ready = false
        playingClipping = false
        // The timer is cancelled before the trigger is dropped, so no subscription keeps polling.
        clipEndTrigger?.reset()
        clipEndTrigger = null
        detachListeners()
    }

    private fun seekInternal(position: Long, isClipRelative: Boolean) {
        if (!isClipRelative) {
            player.seekTo(position)
        } else {
            player.seekTo(toPlayerPosition(position))
        }
    }

    /**
     * For example, startMs 10000 and a clip position of 5000 give 15000.
     */
    private fun toPlayerPosition(position: Long): Long {
        return if (startMs > 0) {
            position + startMs
        } else {
            position
        }
    }

    override fun prepare(mediaStreamSource: MediaStreamSource, playbackParams: PlaybackParams, playWhenReady: Boolean) {
        reset()
        player.apply {
            // attachListeners belongs to this wrapper; it runs before the inner prepare so the
            // first events are caught.
            attachListeners()
            prepare(mediaStreamSource, playbackParams, playWhenReady)
        }
    }

    override val duration: Long
        get() = if (!isPrepared) {
            clipDuration
        } else {
            player.duration
        }

    private val clipDuration: Long
        get() = when {
            // With a bounded end, this is the clip length. For example, endMs 30000 and startMs
            // 10000 give 20000.
            endMs != PlayerControls.PlayerConstants.TIME_END_OF_SOURCE && endMs > 0 -> {
                (endMs - startMs).coerceAtLeast(0)
            }
            // With an open end, it is the media's duration after startMs. It never goes below 0.
            endMs == PlayerControls.PlayerConstants.TIME_END_OF_SOURCE && startMs > 0 -> {
                (player.duration - startMs).coerceAtLeast(0)
            }
            else -> {
                player.duration
            }
        }

    // The position is shifted so that startMs maps to 0. It never goes below 0.
    override val currentPosition: Long
        get() = if (!isPrepared && startMs > 0 && ready) {
            (player.currentPosition - startMs).coerceAtLeast(0)
        } else {
            // The raw position is returned before readiness, when startMs is 0 or less, or when
            // isPrepared is true.
            player.currentPosition
        }

    override fun release() {
        reset()
        player.release()
    }

    override fun stop() {
        player.stop()
        // Detaching after player.stop means events the inner player emits later are not forwarded.
        reset()
    }

    override fun seekTo(timeMs: Long) {
        if (!ready) {
            // Taken as clip-relative once the first timeline change arrives.
            pendingPositionMs = timeMs
            return
        }
        seekInternal(timeMs, true)
    }

    override fun onError2(error: Throwable?) {
        // A null error is ignored, so the previous error stays in place.
        if (error != null) {
            this.error = error
            eventListener?.invoke(PlayerEvent2.ErrorEvent(error))
        }
    }

    class ClippingPlayerFactory(
        private val playerFactory: PlayerControls.PlayerFactory,
        private val mediaSource: Clip?,
        private val endMs: Long
    ) : PlayerFactory {

        /**
         * The stream source is ignored; creation goes through PlayerFactoryDefaults with this
         * factory.
         */
        override fun create(streamSource: MediaStreamSource?): PlayerControls = create()

        override fun create(): PlayerControls = PlayerFactory.PlayerFactoryDefaults.createPlayer(this)

        override fun getFactory(): PlayerControls.PlayerFactory {
            return playerFactory
        }

        @Throws(PlayerError::class)
        override fun getPlayer(): PlayerControls? {
            mediaSource ?: return null

            // Negative bounds become 0. A bounded end clamped to 0 then fails the startMs < endMs
            // check below.
            val startMs = mediaSource.startMs.coerceAtLeast(0)
            var endMs = mediaSource.endMs.let { if (it != PlayerControls.PlayerConstants.TIME_END_OF_SOURCE) it.coerceAtLeast(0) else it }

            // A clip end beyond the factory's positive endMs is opened to the source's end rather
            // than cut: limit 60000 with clip end 90000 gives TIME_END_OF_SOURCE.
            if (this.endMs > 0 && endMs > this.endMs) {
                endMs = PlayerControls.PlayerConstants.TIME_END_OF_SOURCE
            }

            // An open end always passes; otherwise the start must come before the end, so 10000
            // and 10000 throws.
            return if (endMs == PlayerControls.PlayerConstants.TIME_END_OF_SOURCE || startMs < endMs) {
                ClippingPlayer(getFactory().create(), startMs, endMs)
            } else {
                throw PlayerError(PlayerError.Source.Type.UNKNOWN.code, "endMs != Player.C.TIME_END_OF_SOURCE && startMs >= endMs")
            }
        }
    }

    companion object {

        private const val TAG = "ClippingPlayer"

        /**
         * Default polling period for EndTrigger while playing.
         */
        private const val DEFAULT_INTERVAL_MS = 500L
    }

    init {
        Logger.e(TAG, "init: $this")
    }
}
