/*
 * Wraps another player and forwards most calls to it, but takes over its error events and asks
 * each RetryPolicy in turn whether to restart or restore the source after a delay, consume the
 * error, or let it through. While a retry sequence is running (retryCount above zero), it reports
 * the position and duration saved at the first retry and queues seeks and property changes. It
 * also hides the inner player's intermediate states until the player reaches PLAYING or PAUSED,
 * then announces the recovery and runs the queued jobs. Separately, a one-second timer runs while
 * buffering and fires one-shot handlers whose threshold has passed; after an audio discontinuity
 * failure, one of these handlers restores the source.
 */
package com.naver.prismplayer.player

import android.view.Surface
import com.google.android.exoplayer2.audio.AudioSink
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PlayerEvent2.ErrorEvent
import com.naver.prismplayer.player.PlayerEvent2.PlaybackStateEvent
import com.naver.prismplayer.player.PlayerEvent2.PositionEvent
import com.naver.prismplayer.player.PlayerEvent2.ProgressEvent
import com.naver.prismplayer.player.PlayerEvent2.RecoveryEvent
import com.naver.prismplayer.player.PlayerControls.PlayerFactory
import com.naver.prismplayer.player.PlayerControls.PlayerState
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.scheduler.Scheduler
import com.naver.prismplayer.utils.TimeUtils
import com.naver.prismplayer.utils.plusAssign
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.LinkedList
import java.util.concurrent.TimeUnit

/**
 * When interceptors is null, every error event is forwarded unchanged and no recovery is
 * attempted.
 */
class ErrorFallbackPlayer(
    private val player: PlayerProperties,
    private val interceptors: List<RetryPolicy>? = null,
) : PlayerProperties {
    // recovery
    private var retryState: RecoveryState? = null
    /**
     * Time of the first error in the current retry sequence, or 0 when there is none; handleError
     * measures the elapsed time passed to each policy from this value.
     */
    private var recoveryStartTime: Long = 0
    /**
     * Number of retries started in the current sequence; isRecovering depends on it being above
     * zero, and every path that ends a sequence sets it back to 0.
     */
    private var retryCount: Int = 0
    /**
     * Deferred jobs keyed by name, run in insertion order once a recovered state arrives; each
     * name has at most one entry because executeOrDefer removes the older one first.
     */
    private val pendingJobs = LinkedList<Pair<String, () -> Unit>>()
    /**
     * Holds the scheduled retry; it is cleared on each new error, on recovery, on stop and on
     * release, so a retry from an earlier decision cannot run later.
     */
    private val recoveryDisposable = CompositeDisposable()

    // user
    private var playerListener: ((PlayerEvent) -> Unit)? = null

    // position and duration reported while recovering
    private var savedPosition: Long = 0
    /**
     * Captured at the first retry and returned instead of the inner values while recovering;
     * seekTo can overwrite savedPosition.
     */
    private var savedDuration: Long = 0

    // buffering
    private val bufferingTimerDisposable = CompositeDisposable()
    /**
     * One-shot handlers checked on each buffering tick; a handler is removed when it fires.
     */
    private val bufferingHandlers = arrayListOf<InfiniteBufferingHandler>()
    private var bufferingStartTime: Long = 0

    /**
     * The setter emits PlaybackStateEvent only on a real change, so repeated internal states
     * produce no duplicate events.
     */
    override var state: PlayerState = player.state
        set(value) {
            if (field == value) return
            field = value
            eventListener?.invoke(PlaybackStateEvent(value))
        }

    init {
        // Errors and state changes go through the recovery logic; all other inner events pass
        // straight to this player's eventListener.
        player.eventListener = {
            when (it) {
                is ErrorEvent -> {
                    handleError(it)
                }
                is PlaybackStateEvent -> {
                    handleStateChange(it.state)
                }
                else -> {
                    eventListener?.invoke(it)
                }
            }
        }
        // Failure info events are checked for audio discontinuity before being passed on to the
        // user's listener.
        player.playerInfoListener = {
            if (it is PlayerEvent.Failure) {
                handleDiscontinuity(it)
            }

            playerListener?.invoke(it)
        }
    }

    /**
     * Runs the job now unless a recovery is in progress; for example, two seeks during a recovery
     * leave only the latest "seek" job queued.
     */
    private fun executeOrDefer(name: String, job: () -> Unit) {
        if (!isRecovering()) {
            job.invoke()
        } else {
            Logger.e(TAG, "`$name` will be executed after recovery.")
            removePendingJobs(name)
            pendingJobs.add(name to job)
        }
    }

    private fun handleError(event: ErrorEvent) {
        // Cancels any retry still scheduled from an earlier error, so only the latest error's
        // decision is acted on.
        recoveryDisposable.clear()

        val interceptors = this.interceptors ?: run {
            retryCount = 0
            recoveryStartTime = 0
            eventListener?.invoke(event)
            return
        }

        val now = TimeUtils.now()
        // A zero start time means this error opens a new sequence, so its elapsed time is 0.
        if (recoveryStartTime == 0L) {
            recoveryStartTime = now
        }

        val elapsedTime = now - recoveryStartTime

        // Policies are asked in list order, and the first decision with a known action wins; a
        // null decision, or an action other than 1 to 3, falls through to the next policy. For
        // example, a second error 2000 ms after the first passes (error, 1, 2000, this).
        for (interceptor in interceptors) {
            val decision = interceptor.decide(event.error, retryCount, elapsedTime, this) ?: continue

            // 1: restore, 2: restart, 3: error consumed
            when (decision.action) {
                1,
                2 -> {
                    // restore
                    if (player.state != PlayerState.IDLE) {
                        // The reported state moves to BUFFERING only when the inner player is not
                        // IDLE; the setter emits the event.
                        state = PlayerState.BUFFERING
                    }
                    retryState = RecoveryState(event.error, retryCount, interceptor)
                    // Position and duration are captured only before the first retry, so later
                    // retries still report the point where playback failed rather than the
                    // restarted player's values.
                    if (retryCount == 0) {
                        savedPosition = player.currentPosition
                        savedDuration = player.duration
                    }
                    retryCount++

                    Logger.info(
                        TAG, """
                            error recovering....
                            ..delay=${decision.delay}
                            ..error=${event.error}
                            ..retryCount=$retryCount
                            ..elapsedTime=$elapsedTime
                            ..interceptor=${interceptor.javaClass.simpleName}
                        """.trimIndent()
                    )
                    // The event carries the count from before the increment, so the first retry
                    // reports 0.
                    eventListener?.invoke(
                        RecoveryEvent(
                            event.error,
                            retryCount - 1,
                            elapsedTime,
                            interceptor
                        )
                    )
                    // After the delay, action 1 restores the source at the saved position and
                    // action 2 restarts it without a position. RecoveryCompleted is emitted right
                    // after the action is sent, not when playback resumes.
                    val d = Scheduler.schedule(decision.delay) {
                        if (decision.action == 1) {
                            restoreSource(decision)
                        } else {
                            restartSource(decision)
                        }
                        if (decision.notifyRecovered) {
                            eventListener?.invoke(PlayerEvent2.RecoveryCompleted())
                        }
                    }
                    recoveryDisposable += d
                    return
                }
                // The error is swallowed: it is not forwarded, no restart is scheduled, and the
                // sequence counters are reset.
                3 -> {
                    Logger.info(
                        TAG, """
                            error consumed....
                            ..delay=${decision.delay}
                            ..error=${event.error}
                            ..retryCount=$retryCount
                            ..elapsedTime=$elapsedTime
                            ..interceptor=${interceptor.javaClass.simpleName}
                        """.trimIndent()
                    )
                    eventListener?.invoke(
                        RecoveryEvent(
                            event.error,
                            retryCount - 1,
                            elapsedTime,
                            interceptor
                        )
                    )
                    retryCount = 0
                    recoveryStartTime = 0
                    return
                }
            }
        }

        // No policy gave a usable decision, so the sequence ends and the original error reaches
        // the listener.
        retryCount = 0
        recoveryStartTime = 0
        eventListener?.invoke(event)
    }

    override var eventListener: ((PlayerEvent2) -> Unit)? = null
    override var analyticsListener: ((AnalyticsEvent) -> Unit)? by player::analyticsListener

    /**
     * Kept locally because the init block owns the inner player's info listener and forwards to
     * this value.
     */
    override var playerInfoListener: ((PlayerEvent) -> Unit)?
        get() = playerListener
        set(listener) {
            playerListener = listener
        }

    override val isPrepared: Boolean get() = player.isPrepared

    /**
     * Timers are cancelled and the inner event listener is detached before release, so no recovery
     * callback reaches this wrapper afterwards.
     */
    override fun release() {
        recoveryDisposable.clear()
        bufferingTimerDisposable.clear()
        player.eventListener = null
        player.release()
    }

    override fun stop() {
        recoveryDisposable.clear()
        bufferingTimerDisposable.clear()
        player.stop()
    }

    override val error: Throwable? get() = player.error

    override val metadata: MediaStream? get() = player.metadata

    override val isLive: Boolean get() = player.isLive

    override val liveOffset: Long get() = player.liveOffset

    override val audioEffects: Set<AudioEffect>? get() = player.audioEffects

    override val audioSessionId: Int? get() = player.audioSessionId

    override val videoTrackId: Int? get() = player.videoTrackId

    override fun setMediaTrack(mediaInfo: MediaStream?) {
        player.setMediaTrack(mediaInfo)
    }

    override fun setPlayerFactory(playerFactory: PlayerFactory?) {
        player.setPlayerFactory(playerFactory)
    }

    override fun prepare(
        mediaStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        playWhenReady: Boolean
    ) {
        player.prepare(mediaStreamSource, playbackParams, playWhenReady)
    }

    override fun isRendererEnabled(type: Int): Boolean {
        return player.isRendererEnabled(type)
    }

    override fun setTrackEnabled(trackIndex: Int, enabled: Boolean) {
        player.setTrackEnabled(trackIndex, enabled)
    }

    override fun onError2(e: Throwable?) {
        player.onError2(e)
    }

    override val trackNames: Map<Int, String> get() = player.trackNames

    override fun setAudioEffects(audioEffects: Set<AudioEffect>?) {
        player.setAudioEffects(audioEffects)
    }

    override fun getExtra(key: String) = player.getExtra(key)

    override var surface: Surface?
        get() = player.surface
        set(surface) {
            player.surface = surface
        }

    override fun setPlaybackParams(loadControl: PlaybackParams) {
        player.setPlaybackParams(loadControl)
    }

    override val loadControl: PlaybackParams get() = player.loadControl

    override val source: MediaStreamSource? get() = player.source

    override fun setProperty(id: Int, value: String?) {
        // The key includes the id, so during recovery only the latest value for each property id
        // is applied.
        executeOrDefer("selectTrack.$id") {
            player.setProperty(id, value)
        }
    }

    private fun handleStateChange(state: PlayerState) {
        // Each BUFFERING state starts a one-second interval on the main scheduler, measured from
        // this moment; any other state cancels all buffering timers.
        if (state === PlayerState.BUFFERING) {
            bufferingStartTime = TimeUtils.now()
            bufferingTimerDisposable += Observable.interval(1000, 1000, TimeUnit.MILLISECONDS, Scheduler.main())
                .subscribe {
                    val elapsedTime = TimeUtils.now() - bufferingStartTime
                    handleLongBuffering(elapsedTime)
                }
        } else {
            bufferingTimerDisposable.clear()
        }

        if (!isRecovering()) {
            this.state = state
            return
        }

        Logger.e(TAG, "recovering... internal player state changed: $state")
        // During recovery only PLAYING or PAUSED ends the sequence; other states are dropped, so
        // the reported state stays BUFFERING.
        if (!RECOVERED_STATES.contains(state)) {
            // ignore intermediate state when recovering
            return
        }

        // Built from the snapshot before the counters are reset, and marked as recovered.
        val recoveryEvent = retryState?.let {
            val elapsedTime = TimeUtils.now() - recoveryStartTime
            Logger.info(TAG, "Error recovered: retried=${retryCount}, elapsedTime=$elapsedTime")
            RecoveryEvent(it.error, it.retryCount, elapsedTime, it.interceptor, true)
        }

        // Counters are reset before the jobs run, so executeOrDefer inside a job runs it at once
        // instead of queueing it again.
        retryCount = 0
        recoveryStartTime = 0
        retryState = null
        recoveryDisposable.clear()

        // notify recovery first
        if (recoveryEvent != null) {
            // The order is: recovery event, then the new state, then the deferred jobs.
            eventListener?.invoke(recoveryEvent)
        }

        // change state
        this.state = state

        // execute intended actions
        pendingJobs.forEach {
            Logger.e(TAG, "execute pending job: `${it.first}`")
            it.second.invoke()
        }
        pendingJobs.clear()
    }

    /**
     * Returns the frozen position during recovery, so the restarted player's position is not shown
     * to callers.
     */
    override val currentPosition: Long
        get() {
            if (isRecovering()) {
                return savedPosition
            }
            return player.currentPosition
        }

    override val contentPosition: Long get() = player.contentPosition

    override val duration: Long
        get() {
            if (isRecovering()) {
                return savedDuration
            }
            return player.duration
        }

    override val bufferedPosition: Long get() = player.bufferedPosition

    override val bufferedDuration: Long get() = player.bufferedDuration

    override val timeShift: Long get() = player.timeShift

    override var isMuted: Boolean
        get() = player.isMuted
        set(muted) {
            player.isMuted = muted
        }

    override fun setLooping(looping: Boolean) {
        player.setLooping(looping)
    }

    override var playbackSpeed: Float
        get() = player.playbackSpeed
        set(speed) {
            player.playbackSpeed = speed
        }

    override var volume: Float
        get() = player.volume
        set(volume) {
            player.volume = volume
        }

    /**
     * Sends no position, so the inner player chooses where playback starts.
     */
    private fun restartSource(decision: RetryPolicy.RetryDecision) {
        player.sendAction(
            "SOURCE_RESTART",
            SourceRestartInfo(
                restrictedFeatures = decision.deniedFeatures,
                useSourceUrls = decision.sourceUrls,
                tag = TAG
            )
        )
    }

    private fun restoreSource(decision: RetryPolicy.RetryDecision) {
        // Reads this wrapper's currentPosition, which is savedPosition during recovery, so
        // playback resumes at the failure point or at the latest seek.
        val position = currentPosition
        Logger.info(TAG, "restore: @$position, deniedFeatures=${decision.deniedFeatures}")
        player.sendAction(
            "SOURCE_RESTART",
            SourceRestartInfo(
                restrictedFeatures = decision.deniedFeatures,
                position = position,
                useSourceUrls = decision.sourceUrls,
                tag = TAG
            )
        )
    }

    override fun sendAction(action: Action) {
        player.sendAction(action)
    }

    override fun seekTo(position: Long) {
        // During recovery a new target updates savedPosition and emits synthetic progress and
        // position events so listeners see the seek at once, while the real seek waits.
        if (isRecovering() && savedPosition != position) {
            savedPosition = position

            // notify seek fake progress
            eventListener?.invoke(ProgressEvent(position, currentPosition))
            eventListener?.invoke(PositionEvent(position))
        }
        executeOrDefer("seek") {
            player.seekTo(position)
        }
    }

    /**
     * The first handler in insertion order whose threshold has been reached fires and is removed,
     * so at most one runs per tick; a 3000 ms handler fires on the tick where elapsed buffering
     * reaches 3000.
     */
    private fun handleLongBuffering(elapsedTime: Long) {
        bufferingHandlers.firstOrNull {
            it.bufferingThresholdMs <= elapsedTime
        }?.let {
            bufferingHandlers.remove(it)
            Logger.info(
                TAG,
                "handleLongBuffering: ${(elapsedTime / 1000.0)}, `${it.key}`"
            )
            it.run.invoke()
        }
    }

    private fun handleDiscontinuity(it: PlayerEvent.Failure) {
        // Only an unexpected audio discontinuity schedules a restore at the current position,
        // after 3 seconds of continuous buffering.
        if (it.cause is AudioSink.UnexpectedDiscontinuityException) {
            addInfiniteBufferingHandler(
                bufferingThresholdMs = 3000L,
                key = "UnexpectedDiscontinuityException"
            ) {
                restoreSource(RetryPolicy.RetryDecision(action = 1))
            }
        }
    }

    private fun removePendingJobs(name: String) {
        pendingJobs.removeAll { it.first == name }
    }

    /**
     * The only test for an active recovery; it is true from the first retry until a recovered
     * state or a reset path.
     */
    private fun isRecovering() = retryCount > 0

    /**
     * run [run] after given [bufferingThresholdMs]
     */
    private fun addInfiniteBufferingHandler(
        bufferingThresholdMs: Long,
        key: String? = null,
        run: () -> Unit
    ) {
        // A handler with the same key is ignored while one is still pending; a null key is never
        // checked for duplicates.
        if (key != null && bufferingHandlers.any { it.key == key }) {
            return
        }
        Logger.warn(
            TAG,
            "InfiniteBufferingHandler: `$key`"
        )
        bufferingHandlers.add(InfiniteBufferingHandler(bufferingThresholdMs, key ?: "", run))
    }

    private data class InfiniteBufferingHandler(
        val bufferingThresholdMs: Long,
        val key: String?,
        val run: () -> Unit
    )

    /**
     * Snapshot of the error, the pre-increment retry count and the policy, used to build the
     * recovered event.
     */
    private class RecoveryState(
        val error: Throwable,
        val retryCount: Int,
        val interceptor: RetryPolicy,
        val startTime: Long = TimeUtils.now(),
    )

    class ErrorFallbackPlayerFactory(
        private val playerFactory: PlayerFactory,
        private val interceptors: List<RetryPolicy>? = null
    ) : PlayerFactory {
        /**
         * The source argument is ignored; every player is built from the wrapped factory and then
         * wrapped.
         */
        override fun create(source: MediaStreamSource?): PlayerProperties {
            return create()
        }

        override fun create(): PlayerProperties {
            return ErrorFallbackPlayer(playerFactory.create(), interceptors)
        }
    }

    companion object {
        /**
         * Inner states that count as a finished recovery.
         */
        private val RECOVERED_STATES = setOf(
            PlayerState.PLAYING,
            PlayerState.PAUSED
        )

        private const val TAG = "ErrorFallbackPlayer"
    }
}
