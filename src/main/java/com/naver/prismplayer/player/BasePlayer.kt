package com.naver.prismplayer.player

import android.content.Context
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.MultiTrack
import com.naver.prismplayer.PlaybackSession
import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.live.LiveProvider
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.metadata.MetadataEntry
import com.naver.prismplayer.metadata.MetadataLoader
import com.naver.prismplayer.player.quality.LegacyVideoTrack
import com.naver.prismplayer.player.quality.VideoTrackGroup
import com.naver.prismplayer.utils.toLegacyVideoTracks
import com.naver.prismplayer.videoadvertise.AdDisplayContainer
import com.naver.prismplayer.videoadvertise.AdPlaybackListener
import com.naver.prismplayer.videoadvertise.AdProvider
import com.naver.prismplayer.videoadvertise.AdsLoader
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

internal abstract class BasePlayer : PrismPlayerApi {
    abstract var volume: Float

    override val context: Context = PrismPlayerApi.environment().context

    override val extras: MutableMap<String, Any?> = HashMap()

    override var state: State = State.IDLE
        protected set(value) {
            // Assigning the current state again is a no-op, so onStateChanged fires only on a real
            // transition and always receives distinct new and old values.
            if (field == value) {
                return
            }
            // The old value is captured before the field is overwritten so the hook can report
            // both ends of the transition.
            val old = field
            field = value
            onStateChanged(value, old)
        }

    override val trackList: List<MultiTrack>
        get() = media?.multiTrackSet?.multiTracks ?: emptyList()

    /**
     * -1 is the initial value, before any position has been set.
     */
    override var position: Long = -1L

    override val metadataList: MutableList<MetadataEntry> = ArrayList()

    /**
     * 재생중인 미디어 자막 리스트
     */
    override val tracks: List<MediaText>
        get() {
            val tracks = media?.mediaTexts ?: emptyList()
            return tracks
        }

    /**
     * 사용 가능한 미디어 화질 리스트
     * 화질값이 정의되어 있지 않은 경우 예외처리
     */
    override val qualityList: List<LegacyVideoTrack>
        get() {
            // Only the first video track group is converted; with no groups the list is empty
            // rather than null.
            val videoTrackGroup: VideoTrackGroup? = videoTrackGroups.firstOrNull()
            return videoTrackGroup?.let {
                it.toLegacyVideoTracks()
            } ?: listOf()
        }

    override var repeatMode: Int = PlayerControls.PlayerConstants.REPEAT_MODE_OFF

    protected open fun onStateChanged(state: State, previousState: State) = Unit

    private val listeners: PlayerListener.Broadcaster = PlayerListener.Broadcaster()

    /**
     * Each block is run once against the broadcaster, which stands for every registered listener.
     */
    protected fun updateListeners(block: (PlayerListener) -> Unit) {
        block(listeners)
    }

    override fun addPlayerListener(listener: PlayerListener): Boolean = listeners.add(listener)

    override fun removePlayerListener(listener: PlayerListener): Boolean = listeners.remove(listener)

    override fun sendPrivateEvent(name: String, args: Any?) {
        listeners.onPrivateEvent(name, args)
    }

    protected val errorInterceptors: CopyOnWriteArrayList<RetryPolicy> = CopyOnWriteArrayList()

    protected val interceptors: CopyOnWriteArrayList<PlayerInterceptor> = CopyOnWriteArrayList()

    protected val analyticsListeners: CopyOnWriteArraySet<AnalyticsListener> = CopyOnWriteArraySet()

    /**
     * The contains check keeps each RetryPolicy registered at most once, so it is not consulted
     * twice per error.
     */
    override fun addErrorInterceptor(interceptor: RetryPolicy) {
        if (!errorInterceptors.contains(interceptor)) {
            errorInterceptors.add(interceptor)
        }
    }

    override fun removeErrorInterceptor(interceptor: RetryPolicy) {
        errorInterceptors.remove(interceptor)
    }

    /**
     * Same duplicate guard as for error interceptors; the list keeps registration order.
     */
    override fun addInterceptor(interceptor: PlayerInterceptor) {
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
    }

    override fun removeInterceptor(interceptor: PlayerInterceptor) {
        interceptors.remove(interceptor)
    }

    /**
     * A set holds the analytics listeners, so adding a duplicate returns false instead of
     * registering it twice.
     */
    override fun addAnalyticsListener(analyticsListener: AnalyticsListener): Boolean =
        analyticsListeners.add(analyticsListener)

    override fun removeAnalyticsListener(analyticsListener: AnalyticsListener): Boolean =
        analyticsListeners.remove(analyticsListener)

    override var sourceLoader: PlaybackParams? = null

    override var eventListenerState: FrameSink? = null

    override var codecListener: PlayerSwitcher? = null

    override var metadata: MetadataLoader? = null

    override var controlListenerState: PlaybackCapabilities? = null

    override var adSession: AdsLoader? = null

    override var adCallback: AdDisplayContainer? = null

    override var adListener: AdProvider? = null

    override var adState: AdPlaybackListener? = null

    override var session: PlaybackSession? = null

    override var playbackStats: PlayerError? = null
        protected set

    override var liveStatus: LiveStatus? = null
        protected set

    override var liveProvider: LiveProvider? = null
}
