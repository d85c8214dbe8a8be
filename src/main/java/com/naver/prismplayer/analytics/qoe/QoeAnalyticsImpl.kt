/*
 * Collects one playback's QoE events per loaded media and posts them as a LogData. onMediaLoaded
 * resets all per-media state and picks the policy. State, volume and analytics callbacks append
 * events. onProgress, FINISHED, ERROR and onReset trigger send, which builds the log from the
 * current policy, media and tracker, empties the event list, and posts it without waiting. All of
 * this state is kept in plain fields with no locking.
 */
package com.naver.prismplayer.analytics.qoe

import android.content.Context
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaApi
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.analytics.PlaybackTimeTracker
import com.naver.prismplayer.api.toJson
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.AnalyticsEvent
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.PrismPlayerApi.PlayerState
import com.naver.prismplayer.player.quality.VideoTrack
import io.reactivex.disposables.Disposable

/**
 * The QoE collector of [QoeAnalytics]: for each media a player loads it takes the media's QoE
 * policy, or asks the one at [overridePolicyApiUri], gathers the playback's events, and posts
 * them as a [LogData] to the policy's quality address at each second of its time table that the playing time passes, and
 * when the playback finishes or stops; a playback that fails posts to the error address.
 */
internal class QoeAnalyticsImpl(
    context: Context,
    age: Int?,
    gender: String?,
    stid: String?,
    bCookie: String?,
    private val sid: Int,
    @Suppress("unused") private val apiStage: MediaApi.ApiStage,
    private val overridePolicyApiUri: String?,
    private val snapshotCollector: QoeSnapshotCollector?
) : AnalyticsListener {
    /**
     * Null when age, gender and bCookie are all null, so send passes null instead of an all-null
     * section.
     */
    private val userInfo = if (age != null || gender != null || bCookie != null) UserInfo(age, gender, bCookie) else null
    private val customInfo = stid?.let { CustomInfo(serviceTrackingID = it) }
    /**
     * Read once at construction, so a later rotation does not change the logged screen size.
     */
    private val screenInfo = context.resources.displayMetrics.let { ScreenInfo(it.widthPixels, it.heightPixels) }
    private val tracker = PlaybackTimeTracker()
    private var policyRequest: Disposable? = null

    private var media: Media? = null
    private var policy: Policy? = null
    /**
     * state and volume outlive a media change, so the next media's initialStatus records the
     * player as last seen before that load.
     */
    private var state = PlayerState.IDLE
    private var volume = 100
    private var initialStatus: Status? = null
    private val events = mutableListOf<Event>()
    /** How many seconds of the quality time table are logged already. */
    private var loggedSlots = 0
    /**
     * Set on the first PLAYING of a media, so the start event is added once per media.
     */
    private var started = false

    override fun onMediaLoaded(media: Media) {
        // A log already on its way is still posted; only the previous media's policy request stops.
        policyRequest?.dispose()
        this.media = media
        tracker.reset()
        loggedSlots = 0
        started = false
        events.clear()
        // This take only discards the sums gathered before this media, so the first log counts
        // from the load.
        snapshotCollector?.take()
        initialStatus = Status(state.name, volume)
        // The media's own policy (from its play info) unless an address overrides it.
        policy = media.mediaApi.stat?.policy
        // Without an override address, the media's own policy, possibly null, stays. With one, the
        // media's policy is used until the request answers.
        val uri = overridePolicyApiUri ?: return
        // The identity check drops an answer that arrives after another media was loaded; a
        // failure keeps the media's own policy and only logs a warning.
        policyRequest = QoeApi.policy(uri, QUALITY_TYPE).subscribe(
            { if (this.media === media) policy = it },
            { Logger.w(QoeAnalytics.TAG, "QoE policy failed: $it") }
        )
    }

    override fun onPlayerStateChanged(state: PlayerState) {
        val media = media
        // Example: IDLE, BUFFERING, PLAYING, PAUSED, PLAYING adds one start event, at the first
        // PLAYING, before the state and tracker are updated.
        if (state == PlayerState.PLAYING && media != null && !started) {
            started = true
            add(Event(START).also(PlaybackStartUpdater(media.isLive)))
        }
        this.state = state
        tracker.updateState(state, true)
        when (state) {
            PlayerState.BUFFERING -> add(Event("buffering").also(BufferingTimeUpdater))
            // FINISHED and ERROR post right away; each type is looked up separately in the policy,
            // and a missing type posts nothing.
            PlayerState.FINISHED -> send("quality")
            PlayerState.ERROR -> send("error")
            else -> Unit
        }
    }

    override fun onProgress() {
        // Without a quality stat policy, progress never sends.
        val timeTable = statPolicy("quality")?.timeTable ?: return
        // Integer division truncates, so 9999 ms counts as 9 s and does not yet reach a 10 s slot.
        val playedSeconds = tracker.getElapsedTime() / 1000
        var slots = loggedSlots
        // Example: with time table [10, 30, 60], loggedSlots 0 and 35 s played, slots reaches 2.
        // One log then covers both passed slots, and the next one waits for 60 s.
        while (slots < timeTable.size && playedSeconds >= timeTable[slots]) slots++
        if (slots > loggedSlots) {
            loggedSlots = slots
            send("quality")
        }
    }

    override fun onVolumeChanged(volume: Float) {
        // Example: 0.5 becomes 50, and 0.257 truncates to 25.
        this.volume = (volume * 100).toInt()
        add(Event("volume").also(VolumeUpdater(this.volume)))
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        when (event) {
            is AnalyticsEvent.InputFormatChanged -> (event.quality as? VideoTrack)?.let {
                // frameRate is truncated to an Int; for example, 29.97 gives 29.
                add(Event("videoFormat").also(VideoWidthUpdater(it.width)).also(VideoHeightUpdater(it.height)).also(FpsUpdater(it.frameRate.toInt())))
            }
            is AnalyticsEvent.AudioSinkError -> add(Event("errorRecovery").also(ErrorRecoveryUpdater(event.error)))
            else -> Unit
        }
    }

    override fun onReset(changeMedia: Boolean) {
        // Only when events are pending, so a reset right after a send adds no log without events.
        if (events.isNotEmpty()) send("quality")
        tracker.updateState(PlayerState.IDLE, true)
    }

    private fun add(event: Event) {
        // An event of the same name less than a second after the last one adds nothing.
        if (events.lastOrNull(RecentEventMatcher(event)) != null) return
        if (TraceFlagSupplier()) event.print()
        events += event
    }

    /**
     * Takes the first entry of the given type; later entries of the same type are ignored.
     */
    private fun statPolicy(type: String): StatPolicy? = policy?.trackings?.statPolicies?.firstOrNull { it.type == type }

    private fun send(type: String) {
        // Any missing piece returns before events.clear, so pending events are kept and go out
        // with the next send that succeeds.
        val policy = policy ?: return
        val url = statPolicy(type)?.url ?: return
        val media = media ?: return
        // The media url comes from the first stream of the first stream set, or is null when there
        // is none; incrementalSnapshot takes the collector's sums and restarts them.
        val logData = LogData(
            LogInfo(type),
            TransactionInfo(policy.tid, policy.statTime, sid, null, if (media.isLive) "live" else "vod"),
            MediaInfo(media.mediaStreamSets.firstOrNull()?.mediaStreams?.firstOrNull()?.uri?.toString(), media.isLive),
            PlayerInfo(PrismPlayerApi.player.name, PrismPlayerApi.version),
            ClientInfo(),
            customInfo = customInfo,
            userInfo = userInfo,
            screenInfo = screenInfo,
            initialStatus = initialStatus,
            snapshotStatus = Snapshot(state.name, tracker.getElapsedTime()),
            eventList = events.toList(),
            incrementalSnapshot = snapshotCollector?.take()
        )
        // Cleared after toList copied the list, so the posted log keeps its events.
        events.clear()
        if (DebugFlagSupplier()) logData.print()
        // Posted to the end, whatever the player does next.
        QoeApi.send(url, toJson(logData)).subscribe(
            { Logger.d(QoeAnalytics.TAG, "QoE $type log: ${it.responseCode}") },
            { Logger.w(QoeAnalytics.TAG, "QoE $type log failed: $it") }
        )
    }

    private companion object {
        /** The name of the policy's entries (see [MOCK_POLICY]). */
        const val QUALITY_TYPE = "qoe"
        /**
         * Name of the single start event per media.
         */
        const val START = "start"
    }
}
