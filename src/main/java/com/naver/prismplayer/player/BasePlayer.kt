/*
 * Holds the state that every PrismPlayerApi implementation shares, so subclasses only supply
 * playback itself. Subclasses change the state through its protected setter. The setter ignores
 * repeated values and reports each real transition to onStateChanged. Player listeners sit behind
 * one broadcaster that subclasses reach through updateListeners. Retry policies and interceptors
 * go into ordered copy-on-write lists that skip duplicates, and analytics listeners into a
 * copy-on-write set. The track, subtitle and quality lists are computed from the current media on
 * every read, and the remaining properties are plain holders for collaborators set from outside.
 */
package com.naver.prismplayer.player

import android.content.Context
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.Session
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.live.LiveProvider
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.metadata.MetadataLoader
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrackGroup
import com.naver.prismplayer.player.quality.VideoTrack2
import com.naver.prismplayer.player.quality.asVideoQuality
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdPlaybackListener
import com.naver.prismplayer.videoadvertise.AdProvider
import com.naver.prismplayer.videoadvertise.AdsLoader
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

abstract class BasePlayer : PrismPlayerApi {
    abstract override var volume: Float

    /**
     * Read once, when the instance is constructed, from PrismPlayerApi.player.
     */
    override val context: Context = PrismPlayerApi.player.context

    override val extras: MutableMap<String, Any> = HashMap()

    override var state: PrismPlayerApi.PlayerState = PrismPlayerApi.PlayerState.IDLE
        protected set(value) {
            // Assigning the current value is a no-op, so onStateChanged sees only real
            // transitions: setting IDLE while already IDLE fires nothing.
            if (field == value) {
                return
            }
            val old = field
            // The field is updated before the callback, so reading state inside onStateChanged
            // already returns the new value.
            field = value
            onStateChanged(value, old)
        }

    /**
     * Recomputed from media on each read; with no media or no track set the result is an empty
     * list.
     */
    override val trackList: List<MultiTrack>
        get() = media?.multiTrackSet?.tracks ?: emptyList()

    override var seekPosition: Long = -1L

    override val metadataList: MutableList<MetadataEntry> = ArrayList()

    /**
     * 재생중인 미디어 자막 리스트
     */
    override val mediaTexts: List<MediaText>
        get() {
            val tracks = media?.mediaTexts ?: emptyList()
            return tracks
        }

    /**
     * 사용 가능한 미디어 화질 리스트
     * 화질값이 정의되어 있지 않은 경우 예외처리
     */
    override val videoQualities: List<LegacyVideoTrack>
        get() {
            // Only the first group is converted; any further groups are ignored, and no groups at
            // all gives an empty list.
            val videoTrackGroup: VideoTrackGroup<VideoTrack2>? = videoTrackGroups.firstOrNull()
            return videoTrackGroup?.let {
                it.tracks.map { track -> track.asVideoQuality() }
            } ?: listOf()
        }

    // Exposes [playbackSpeed] as a percentage, as the option sheet and the media session read it.
    override var repeatMode: Int
        get() = (playbackSpeed * 100).toInt()
        set(value) {
            // Dividing by a float keeps fractions: 125 becomes 1.25f rather than 1.
            playbackSpeed = value / 100.0f
        }

    /**
     * Receives the new state first and the previous one second; the default does nothing.
     */
    protected open fun onStateChanged(state: PrismPlayerApi.PlayerState, previousState: PrismPlayerApi.PlayerState) = Unit

    private val listeners: PlayerListener.Broadcaster = PlayerListener.Broadcaster()

    /**
     * The block is handed the broadcaster itself, not any single registered listener.
     */
    protected fun updateListeners(block: (PlayerListener) -> Unit) {
        block(listeners)
    }

    override fun addPlayerListener(listener: PlayerListener): Boolean = listeners.add(listener)

    override fun removePlayerListener(listener: PlayerListener): Boolean = listeners.remove(listener)

    override fun sendPrivateEvent(name: String, data: Any?) {
        listeners.onPrivateEvent(name, data)
    }

    /**
     * Copy-on-write lists let callers iterate while policies or interceptors are added or removed.
     */
    protected val errorInterceptors: CopyOnWriteArrayList<RetryPolicy> = CopyOnWriteArrayList()

    protected val interceptors: CopyOnWriteArrayList<Interceptor> = CopyOnWriteArrayList()

    protected val analyticsListeners: CopyOnWriteArraySet<AnalyticsListener> = CopyOnWriteArraySet()

    override fun addRetryPolicy(interceptor: RetryPolicy) {
        // Adding a policy that is already present changes nothing, so each one keeps the position
        // of its first add.
        if (!errorInterceptors.contains(interceptor)) {
            errorInterceptors.add(interceptor)
        }
    }

    override fun removeRetryPolicy(interceptor: RetryPolicy) {
        errorInterceptors.remove(interceptor)
    }

    override fun addInterceptor(interceptor: Interceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
    }

    override fun removeInterceptor(interceptor: Interceptor) {
        interceptors.remove(interceptor)
    }

    /**
     * Returns false when the listener is already registered, following set semantics.
     */
    override fun addAnalyticsListener(listener: AnalyticsListener): Boolean =
        analyticsListeners.add(listener)

    override fun removeAnalyticsListener(listener: AnalyticsListener): Boolean =
        analyticsListeners.remove(listener)

    override var playbackParams: PlaybackParams? = null

    override var frameSink: FrameSink? = null

    override var switcher: PlayerSwitcher? = null

    override var metadataLoader: MetadataLoader? = null

    override var playbackCapabilities: PlaybackCapabilities? = null

    override var adsLoader: AdsLoader? = null

    override var adDisplayContainer: AdDisplayContainer? = null

    override var adProvider: AdProvider? = null

    override var adPlaybackListener: AdPlaybackListener? = null

    override var session: Session? = null

    /**
     * Only subclasses record errors; outside code can only read them.
     */
    override var playerError: PlayerError? = null
        protected set

    override var liveStatus: LiveStatus? = null
        protected set

    override var liveProvider: LiveProvider? = null
    override var controlListener: ControlListener? = null
}
