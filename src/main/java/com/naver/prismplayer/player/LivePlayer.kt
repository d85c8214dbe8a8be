/*
 * Wraps another PlayerControls and adds live-stream behaviour: mapping positions into a time-shift
 * window, tracking wall-clock time, and wiring up ad sessions. The init block installs listeners
 * on the inner player. They intercept metadata, state, progress and latency events, update
 * internal state, rewrite positions when time shift is active, and then forward the events to this
 * object's own listeners. Two PlaybackClock instances are recreated on each prepare. One tracks
 * stream time from TimeMetadata and the other estimates UTC time from openTime. prepare registers
 * with the AdsLoader and starts ads, while release tears down ads, time shift and the inner
 * player.
 */
package com.naver.prismplayer.player

import android.view.Surface
import com.naver.prismplayer.AppState
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.live.DefaultTimeShiftAdjuster
import com.naver.prismplayer.live.TimeShiftAdjuster
import com.naver.prismplayer.live.start
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.metadata.TimeMetadata
import com.naver.prismplayer.metadata.TimedTextMetadata
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.utils.Stopwatch
import com.naver.prismplayer.utils.toDateTimeString
import com.naver.prismplayer.videoadvertise.AdEvent
import com.naver.prismplayer.videoadvertise.AdProvider
import com.naver.prismplayer.videoadvertise.AdRenderer
import com.naver.prismplayer.videoadvertise.AdSession
import com.naver.prismplayer.videoadvertise.AdsLoader
import com.naver.prismplayer.videoadvertise.AdsUtils
import progress.PlaybackProgress
import progress.ProgressProvider
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.math.abs

/**
 * Members not overridden with logic delegate straight to player. The overridden ones keep
 * positions relative to a window of length duration minus timeShift while isTimeShiftActive is
 * true.
 */
internal class LivePlayer(
    private val player: PlayerControls,
    private val timeShiftAllowed: Boolean,
    private val openTime: Long,
    adsLoader: AdsLoader?,
    adsProvider: AdProvider?
) : PlayerControls, AdsLoader.AdsLoaderListener {
    companion object {
        const val TAG = "LivePlayer"
        /**
         * Marks a clock whose baseTime has not been set. In that state currentTime returns this
         * value, and bufferedPosition then falls back to utcClock.
         */
        private const val UNKNOWN_TIME = -9223372036854775807L
    }

    /**
     * Supplies [LivePlayer] instances that wrap players made by [playerFactory] for the given [media],
     * optionally with ad support through [adsLoader] and [adsProvider].
     */
    class LivePlayerProvider(
        private val playerFactory: PlayerControls.PlayerFactory,
        private val media: Media,
        private val adsLoader: AdsLoader?,
        private val adsProvider: AdProvider?
    ) : PlayerControls.PlayerFactory {
        /**
         * Creates a [LivePlayer] around a new inner player, using the time-shift flag and open time of [media].
         */
        override fun create(source: MediaStreamSource?): PlayerControls = create()

        /**
         * Each call builds a new inner player from factory, and the source-taking overload ignores
         * its argument and ends up here. Time-shift permission and open time are read from media's
         * metadata and stay fixed for the wrapper's life.
         */
        override fun create(): PlayerControls = LivePlayer(
            factory.create(),
            media.mediaMeta.timeShiftAllowed,
            media.mediaMeta.liveStartTime,
            adsLoader,
            adsProvider
        )

        /**
         * Returns the [PlayerControls.PlayerFactory] used for the inner player.
         */
        val factory: PlayerControls.PlayerFactory
            get() = playerFactory
    }

    // playbackClock follows time metadata, utcClock is derived from openTime
    private var utcClock = PlaybackClock()
    private var playbackClock = PlaybackClock()

    /**
     * Runtime switch toggled by the latency mode. It starts equal to timeShiftAllowed and
     * clearAdsAndTimeShift restores it to that value. It only counts when timeShiftAllowed is true
     * and no ad is playing.
     */
    private var timeShiftEnabled = timeShiftAllowed
    private var timeShiftAdjuster: TimeShiftAdjuster? = null
    /**
     * Holds the last value passed to setBroadcastEnded. It is null until the first
     * BroadcastEndedEvent and again after teardown, so a repeated value is ignored.
     */
    private var broadcastActive: Boolean? = null

    /**
     * Holds the runnable returned by liveConfig.observe in prepare. It is run before being
     * replaced, in stop and in clearAdsAndTimeShift, and then dropped.
     */
    private var pendingAction: Runnable? = null

    private var timedMetadataDisabled = AppState.liveConfig.config.isTimedMetadataDisabled
    private var adsProvider: AdProvider? = adsProvider
    private var adManager: AdRenderer? = null
    /**
     * Progress callbacks registered through adsPlaybackCallback. Because this is a copy-on-write
     * set, notifyCallbacks and timed-text delivery can iterate while callbacks are added or
     * removed, and duplicate registrations collapse into one.
     */
    private val callbacks = CopyOnWriteArraySet<ProgressProvider.ProgressCallback>()
    /**
     * The loader is held weakly, so prepare and clearAdsAndTimeShift skip it when get() returns
     * null.
     */
    private val adsManagerRef = WeakReference(adsLoader)
    private val adsPlaybackCallback = object : ProgressProvider {
        override fun pause() = Unit
        override fun release() = Unit
        override fun addCallback(callback: ProgressProvider.ProgressCallback) {
            callbacks.add(callback)
        }

        override fun removeCallback(callback: ProgressProvider.ProgressCallback) {
            callbacks.remove(callback)
        }

        // Reports progress only while an ad is playing and the inner player has a positive
        // duration. During main content, or when the duration is unknown, it returns EMPTY.
        override fun getProgress(): PlaybackProgress {
            return if (!isMainContent && player.duration > 0) {
                PlaybackProgress(player.bufferedDuration, player.contentPosition, player.duration)
            } else {
                PlaybackProgress.EMPTY
            }
        }
    }

    private val adEventListener: AdEvent.AdEventListener = object : AdEvent.AdEventListener {
        override fun onAdEvent(adEvent: AdEvent) {
            eventListener?.invoke(PlayerEvent2.AdPlayerEvent(adEvent))
        }
    }

    init {
        Logger.info(TAG, "init: $this, openTime: ${openTime.toDateTimeString()}")
        // Every inner event passes through here. Some are handled for their side effects and
        // forwarded unchanged, while progress and position events are rewritten into the
        // time-shift window before they reach eventListener.
        player.eventListener = { event ->
            val content = when (event) {
                is PlayerEvent2.MetadataEvent -> {
                    handleMetadata(event.metadata)
                    event
                }
                is PlayerEvent2.PlaybackStateEvent -> {
                    onPlaybackStateChanged(event.state)
                    event
                }
                is PlayerEvent2.ProgressEvent -> {
                    // Clock offsets are updated from the raw inner positions before any rewrite
                    // happens.
                    applyClockOffset(event.position, event.bufferedPosition)
                    if (isTimeShiftActive) {
                        // Example: duration 60000 and timeShift 5000 give bufferedDuration 55000.
                        // If the inner player reports 58000, adjust is -3000 and position 10000
                        // becomes 7000.
                        val adjust = bufferedDuration - player.bufferedDuration
                        PlayerEvent2.ProgressEvent(event.position + adjust, event.bufferedPosition + adjust)
                    } else {
                        event
                    }
                }
                is PlayerEvent2.PositionEvent -> {
                    if (isTimeShiftActive) {
                        val adjust = bufferedDuration - player.bufferedDuration
                        PlayerEvent2.PositionEvent(event.position + adjust)
                    } else {
                        event
                    }
                }
                is PlayerEvent2.BroadcastEndedEvent -> event.apply {
                    setBroadcastEnded(broadcastEnded)
                }
                is PlayerEvent2.TimelineChangedEvent -> event.apply {
                    onTimelineChanged()
                }
                is PlayerEvent2.LatencyModeEvent -> event.apply {
                    onLatencyModeChanged(mode)
                }
                else -> event
            }
            eventListener?.invoke(content)
        }
        // Info events also feed the adjuster. A PlaybackWarning is passed on as onLoadCompleted,
        // and a Seek reports a discontinuity at its position, before the event is forwarded.
        player.playerInfoListener = { event ->
            when (event) {
                is PlayerEvent.PlaybackWarning -> {
                    timeShiftAdjuster?.onLoadCompleted()
                }
                is PlayerEvent.Seek -> {
                    timeShiftAdjuster?.onPositionDiscontinuity(event.position.toLong())
                }
                else -> {}
            }
            playerInfoListener?.invoke(event)
        }
    }

    /**
     * Only a change of value goes further, so repeating the same flag does nothing.
     */
    private fun setBroadcastEnded(broadcastEnded: Boolean?) {
        if (this.broadcastActive == broadcastEnded) {
            return
        }
        this.broadcastActive = broadcastEnded
        // The adjuster is notified only when the event carries true. Null resets the state during
        // clearAdsAndTimeShift.
        if (broadcastEnded == true) {
            timeShiftAdjuster?.onBroadcastEnded()
        }
    }

    /**
     * Disabling sends onChanged to every callback. Enabling only flips the flag, and timed text is
     * delivered again from the next metadata entry.
     */
    private fun setTimedMetadataDisabled(disabled: Boolean) {
        if(timedMetadataDisabled == disabled) {
            return
        }
        this.timedMetadataDisabled = disabled
        if (disabled) {
            notifyCallbacks()
        }
    }

    private fun setAdsProvider(adsProvider: AdProvider?) {
        this.adsProvider = adsProvider
        // Re-attaches a renderer that already exists. Before onAdsManagerLoaded has run there is
        // none, so the provider is only stored for later.
        this.adManager?.let { AdsUtils.attach(it, adsProvider) }
    }

    /**
     * Applies valid time metadata to the playback clock and forwards timed text to the progress callbacks.
     */
    private fun handleMetadata(metadata: List<Any>) {
        for (entry in metadata) {
            when (entry) {
                is TimeMetadata -> {
                    // Each valid entry re-bases playbackClock, which also zeroes its offset. Both
                    // clocks are then reported as an Interval.
                    if (entry.isValid()) {
                        playbackClock.baseTime = entry.time
                        playerInfoListener?.invoke(PlayerEvent.Interval(playbackClock.currentTime, utcClock.currentTime))
                    }
                }
                is TimedTextMetadata -> {
                    // Text is decoded only when callbacks are registered and timed metadata is
                    // enabled. If decoding throws, runCatching turns the result into null and the
                    // entry is skipped.
                    if (callbacks.isNotEmpty() && !timedMetadataDisabled) {
                        runCatching {
                            String(entry.bytes)
                        }.getOrNull()?.let { message ->
                            callbacks.forEach { it.onTimedText(entry.key, message) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shifts the offsets of the playback clock and the UTC clock by the difference between
     * [position] and [bufferedPosition]. Nothing is applied while an ad is playing.
     */
    private fun applyClockOffset(position: Long, bufferedPosition: Long) {
        if (isMainContent) {
            // Example: position 10000 and bufferedPosition 12000 add -2000 to both offsets.
            // Offsets accumulate across events until a new baseTime zeroes them.
            val offset = (position - bufferedPosition)
            playbackClock.setOffset(playbackClock.getOffset() + offset)
            utcClock.setOffset(utcClock.getOffset() + offset)
        }
    }

    /**
     * Reached through setLooping. The flag is still forwarded to the inner player's setLooping
     * after the live-edge check.
     */
    private fun handlePlayWhenReady(playWhenReady: Boolean) {
        // Without time-shift, starting playback jumps to the live edge
        if (playWhenReady && state.isPlaybackState && !isMuted && isMainContent && !timeShiftEnabled) {
            notifyCallbacks()
            // Long.MAX_VALUE is at or past duration, so seekTo treats it as a seek to the end.
            // With time shift disabled, it is passed through unchanged.
            seekTo(Long.MAX_VALUE)
        }
        player.setLooping(playWhenReady)
    }

    private fun onPlaybackStateChanged(state: PlayerControls.PlayerState) {
        // onChanged is sent only on PREPARING and FINISHED. Other states skip it.
        if (state == PlayerControls.PlayerState.PREPARING || state == PlayerControls.PlayerState.FINISHED) {
            notifyCallbacks()
        }
        if (isTimeShiftActive) {
            timeShiftAdjuster?.onPlaybackStateChanged(state)
            // After each state change, the inner player is told whether playback sits at the live
            // edge, which means timeShift is 0.
            player.sendAction("LIVE_EDGE", isLiveEdge)
        }
        // Clocks start and stop with main content only. During ads their play state is left as it
        // was.
        if (isMainContent) {
            updateClocks(state)
        }
    }

    private fun onLatencyModeChanged(mode: LiveLatencyMode) {
        Logger.info(TAG, "onLiveLatencyChanged: liveLatencyMode=$mode")
        // Low latency turns time shift off and any other mode turns it on, subject to the checks
        // in setTimeShiftEnabled.
        setTimeShiftEnabled(mode != LiveLatencyMode.LOW_LATENCY)
    }

    private fun onTimelineChanged() {
        Logger.info(TAG, "onTimeLineChanged: ${if(isPrepared) "AD" else "LIVE"}")
        // A timeline change discards the current adjuster and starts a fresh one when time shift
        // is active.
        startTimeShift()
    }

    private fun updateClocks(state: PlayerControls.PlayerState) {
        val playing = state == PlayerControls.PlayerState.PLAYING
        playbackClock.isPlaying = playing
        utcClock.isPlaying = playing
        // Only a PLAYING state with a positive openTime re-bases the UTC clock.
        if (playing && openTime > 0) {
            val openOffset = System.currentTimeMillis() - openTime
            // Example: openTime 90000 ms ago, duration 60000 and bufferedDuration 55000 give 90000
            // - 60000 + 55000 = 85000. Had only 40000 ms passed, the base would be
            // bufferedDuration, 55000. Setting the base also zeroes the UTC offset.
            utcClock.baseTime = if (openOffset > duration) {
                openOffset - duration + bufferedDuration
            } else {
                bufferedDuration
            }
            Logger.info(TAG, "UTC timestamp updated: ${utcClock.baseTime.toDateTimeString()}")
            playerInfoListener?.invoke(PlayerEvent.Interval(playbackClock.currentTime, utcClock.currentTime))
        }
    }

    private val isLiveEdge: Boolean
        get() = timeShift == 0L

    /**
     * True whenever the renderer reports no current ad, and also when no renderer has been loaded.
     */
    private val isMainContent: Boolean
        get() = adManager?.currentAd == null

    /**
     * Combines the constructor flag, the runtime latency switch and the absence of an ad. Every
     * time-shift branch in this class checks it.
     */
    private val isTimeShiftActive: Boolean
        get() = isMainContent && timeShiftAllowed && timeShiftEnabled

    private fun notifyCallbacks() {
        callbacks.forEach { it.onChanged() }
    }

    /**
     * Runs and drops the config observer, forgets the progress callbacks, detaches from the loader
     * and the renderer, and releases the renderer. It then resets the broadcast flag, stops time
     * shift and restores the runtime switch.
     */
    private fun clearAdsAndTimeShift() {
        pendingAction?.run()
        pendingAction = null
        callbacks.clear()
        adsManagerRef.get()?.removeListener(this)
        adManager?.removeEventListener(adEventListener)
        adManager?.release()
        adManager = null
        setBroadcastEnded(null)
        timeShiftAdjuster?.stop()
        timeShiftAdjuster = null
        timeShiftEnabled = timeShiftAllowed
    }

    private fun startTimeShift() {
        // Any running adjuster is stopped first, so at most one adjuster is held at a time.
        stopTimeShift()
        if (isTimeShiftActive) {
            Logger.info(TAG, "init TimeShiftAdjuster")
            val adjuster = DefaultTimeShiftAdjuster(20000L)
            timeShiftAdjuster = adjuster
            adjuster.start(player)
        }
    }

    private fun stopTimeShift() {
        timeShiftAdjuster?.stop()
        timeShiftAdjuster = null
    }

    private fun setTimeShiftEnabled(enabled: Boolean) {
        // Ignored during ads or when the stream disallows time shift, in which case
        // timeShiftEnabled stays unchanged.
        if (isMainContent && timeShiftAllowed) {
            timeShiftEnabled = enabled
            if (enabled) {
                startTimeShift()
            } else {
                stopTimeShift()
            }
        }
    }

    /**
     * Reports clock time rather than an inner position. It uses the stream time from TimeMetadata
     * once a base has arrived, and otherwise the UTC estimate. The UTC estimate is itself
     * UNKNOWN_TIME until the first PLAYING state with openTime > 0.
     */
    override val bufferedPosition: Long
        get() {
            val playbackTime = playbackClock.currentTime
            val utcTime = utcClock.currentTime
            return if (playbackTime != UNKNOWN_TIME) {
                playbackTime
            } else {
                utcTime
            }
        }

    /**
     * Zero when time shift is inactive or no adjuster exists, which also makes isLiveEdge true in
     * those cases.
     */
    override val timeShift: Long
        get() = if (isTimeShiftActive) timeShiftAdjuster?.timeShift ?: 0L else 0L

    override val isPrepared: Boolean
        get() = player.isPrepared
    override val source: MediaStreamSource?
        get() = player.source
    override val trackNames: Map<Int, String>
        get() = player.trackNames
    override var surface: Surface?
        get() = player.surface
        set(value) {
            player.surface = value
        }
    /**
     * With time shift active, the window ends timeShift before duration, for example 60000 - 5000
     * = 55000. Otherwise the inner value is used.
     */
    override val bufferedDuration: Long
        get() = if (isTimeShiftActive) {
            duration - timeShift
        } else {
            player.bufferedDuration
        }
    override val contentPosition: Long
        get() = player.contentPosition
    override var playbackSpeed: Float
        get() = player.playbackSpeed
        set(value) {
            player.playbackSpeed = value
        }
    override val currentPosition: Long
        get() = player.currentPosition
    override val videoTrackId: Int?
        get() = player.videoTrackId
    override val duration: Long
        get() = player.duration
    override val error: Throwable?
        get() = player.error
    override val loadControl: PlaybackParams
        get() = player.loadControl

    override fun setPlaybackParams(playbackParams: PlaybackParams) = player.setPlaybackParams(playbackParams)

    override val isLive: Boolean
        get() = player.isLive
    override var volume: Float
        get() = player.volume
        set(value) {
            player.volume = value
        }
    override var isMuted: Boolean
        get() = player.isMuted
        set(value) {
            player.isMuted = value
        }
    /**
     * Receives inner info events after the adjuster has seen them, plus the Interval events built
     * from the clocks.
     */
    override var playerInfoListener: ((PlayerEvent) -> Unit)? = null
    override var eventListener: ((PlayerEvent2) -> Unit)? = null
    /**
     * Reads and writes go straight to the inner player's property, unlike the two listeners above,
     * which the init block wraps.
     */
    override var analyticsListener: ((AnalyticsEvent) -> Unit)? by player::analyticsListener
    override var state: PlayerControls.PlayerState
        get() = player.state
        set(value) {
            player.state = value
        }
    /**
     * Not a pure pass-through: a true value may first trigger a jump to the live edge.
     */
    override fun setLooping(looping: Boolean) = handlePlayWhenReady(looping)
    override val metadata: MediaStream?
        get() = player.metadata

    override fun setMediaTrack(mediaStream: MediaStream?) = player.setMediaTrack(mediaStream)

    override fun prepare(mediaStreamSource: MediaStreamSource, playbackParams: PlaybackParams, playWhenReady: Boolean) {
        Logger.info(TAG, "prepare:")
        // Fresh clocks drop any base time and offsets left over from the previous stream.
        playbackClock = PlaybackClock()
        utcClock = PlaybackClock()
        val liveConfig = AppState.liveConfig
        setTimedMetadataDisabled(liveConfig.config.isTimedMetadataDisabled)
        // The previous observer runnable is run before a new one is registered.
        pendingAction?.run()
        pendingAction = liveConfig.observe {
            setTimedMetadataDisabled(liveConfig.config.isTimedMetadataDisabled)
        }
        player.prepare(mediaStreamSource, playbackParams, playWhenReady)
        val adsProvider = adsProvider
        // Ads start only when both a provider and a live loader reference exist. This object is
        // added as a listener and the progress provider is set before start is called.
        if (adsProvider != null) {
            val adsManager = adsManagerRef.get()
            if (adsManager != null) {
                adsManager.addListener(this)
                adsProvider.setProgressProvider(adsPlaybackCallback)
                adsManager.start(adsProvider)
            }
        }
    }

    override fun setProperty(key: Int, value: String?) {
        // Prepared 상태 전이거나 release 된 상태에서는 Property 등록 안되게 한다
        if (!isPrepared && state != PlayerControls.PlayerState.IDLE && state != PlayerControls.PlayerState.FINISHED) {
            if (isTimeShiftActive) {
                player.sendAction("LIVE_EDGE", isLiveEdge)
            }
            player.setProperty(key, value)
        }
    }

    /**
     * A session without a renderer is ignored. Storing the renderer makes isMainContent false
     * whenever it reports a current ad.
     */
    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdSession) {
        val adManager = adsManagerLoadedEvent.renderer ?: return
        this.adManager = adManager
        adManager.addEventListener(adEventListener)
        adManager.init()
        (adsManagerLoadedEvent.displayContainer as? AdProvider)?.takeIf { it != adsProvider }?.let {
            AdsUtils.attach(adManager, adsProvider)
        }
    }

    override fun sendAction(action: Action) {
        // This action is consumed here and never reaches the inner player. A payload that is not
        // an AdProvider sets the provider to null.
        if (action.name == "STREAM_AD_CONTAINER_CHANGED") {
            setAdsProvider(action.userData as? AdProvider)
            return
        }
        player.sendAction(action)
    }

    override fun release() {
        Logger.info(TAG, "release:")
        // Ads and time shift are torn down before the inner listener is cleared and the player is
        // released.
        clearAdsAndTimeShift()
        // Only eventListener is cleared. The info listener set in init stays on the inner player.
        player.eventListener = null
        player.release()
    }

    override fun isRendererEnabled(rendererIndex: Int) = player.isRendererEnabled(rendererIndex)
    override fun setPlayerFactory(factory: PlayerControls.PlayerFactory?) = player.setPlayerFactory(factory)
    override fun onError2(error: Throwable?) = player.onError2(error)
    override fun getExtra(key: String): Any? = player.getExtra(key)

    /**
     * Runs the config observer runnable and notifies callbacks but keeps ads and time shift, which
     * only release clears.
     */
    override fun stop() {
        pendingAction?.run()
        pendingAction = null
        notifyCallbacks()
        player.stop()
    }

    override fun setTrackEnabled(index: Int, enabled: Boolean) {
        // While time shift is active, live-edge status is sent before each track change.
        if (isTimeShiftActive) {
            player.sendAction("LIVE_EDGE", isLiveEdge)
        }
        player.setTrackEnabled(index, enabled)
    }

    override fun seekTo(position: Long) {
        // Positions at or past duration mean the live edge and are mapped to Long.MAX_VALUE.
        val contentPosition = if (position >= duration) {
            Long.MAX_VALUE
        } else {
            position
        }
        // Under time shift, positions are given in the shifted window and converted back to the
        // inner player's scale. Example: bufferedDuration 55000, inner bufferedDuration 58000 and
        // target 50000 give diff -5000, onSeekBy(-5000) and an inner seek to 53000.
        val seekTo = if (isTimeShiftActive) {
            if (contentPosition == Long.MAX_VALUE) {
                if (isLiveEdge) {
                    Logger.warn(TAG, "seekTo: skip (already playing in edge)")
                    return
                }
                // An edge seek tells the adjuster to move by zero before the inner player seeks to
                // the end.
                timeShiftAdjuster?.onSeekBy(0L)
                Long.MAX_VALUE
            } else {
                val diffFromCurrent = position - bufferedDuration
                timeShiftAdjuster?.onSeekBy(diffFromCurrent)
                diffFromCurrent + player.bufferedDuration
            }
        } else {
            contentPosition
        }
        player.seekTo(seekTo)
    }

    override val audioSessionId: Int?
        get() = player.audioSessionId

    override val audioEffects: Set<AudioEffect>?
        get() = player.audioEffects

    override fun setAudioEffects(effects: Set<AudioEffect>?) {
        player.setAudioEffects(effects)
    }

    override val liveOffset: Long
        get() = player.liveOffset

    /**
     * Clock that advances with a stopwatch from [baseTime] while playing, shifted by an offset.
     */
    private class PlaybackClock {
        /**
         * Starts or stops the stopwatch together with the play state, so elapsed time feeds
         * currentTime only as the stopwatch runs.
         */
        var isPlaying = false
            set(value) {
                field = value
                if (value) {
                    stopwatch.start()
                } else {
                    stopwatch.stop()
                }
            }
        private var offset = 0L
        val stopwatch = Stopwatch()
        /**
         * Setting a base calls reset(true) on the stopwatch, stops it again if not playing, and
         * clears the offset. A new TimeMetadata entry therefore cancels earlier applyClockOffset
         * adjustments.
         */
        var baseTime = UNKNOWN_TIME
            set(value) {
                field = value
                stopwatch.reset(true)
                if (!isPlaying) {
                    stopwatch.stop()
                }
                setOffset(0L)
            }

        /**
         * The sum of offset, base and stopwatch elapsed time, or UNKNOWN_TIME while no base has
         * been set.
         */
        val currentTime: Long
            get() = if (baseTime != UNKNOWN_TIME) {
                offset + (baseTime + stopwatch.elapsed())
            } else {
                UNKNOWN_TIME
            }

        fun getOffset(): Long = offset

        /**
         * Example: with baseTime 1000, a value of -1500 is clamped to -1000. The stopwatch then
         * gets the same reset-and-stop handling as when a new base is set.
         */
        fun setOffset(value: Long) {
            var newOffset = value
            // A negative offset never reaches below the base time
            if (newOffset < 0L && abs(newOffset) >= baseTime) {
                newOffset = -baseTime
            }
            offset = newOffset
            stopwatch.reset(true)
            if (!isPlaying) {
                stopwatch.stop()
            }
        }
    }
}
