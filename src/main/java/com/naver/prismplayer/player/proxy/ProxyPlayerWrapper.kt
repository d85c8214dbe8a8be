/*
 * Implements PlayerControls by delegating almost every call to a wrapped player, but routes HLS
 * streams through a local proxy server (DataCodec) before the wrapped player sees them. prepare
 * starts the proxy with an upstream DataSource.Factory and waits for its callback. It then
 * rewrites every stream URI to point at the proxy and only then calls loadStream. The wrapper
 * keeps its own playback state, built from the wrapped player's state events, and reports the
 * original source while the wrapped player plays the proxied one. stop and release both end in
 * reset, which shuts the proxy down and detaches the bandwidth listener.
 */
package com.naver.prismplayer.player.proxy

import android.content.Context
import android.view.Surface
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.naver.prismplayer.DrmScheme
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.player.Action
import com.naver.prismplayer.player.Interceptor
import com.naver.prismplayer.player.MediaStreamSource
import com.naver.prismplayer.player.PlaybackParams
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.PlayerControls.PlayerFactory
import com.naver.prismplayer.player.PlayerControls.PlayerState
import com.naver.prismplayer.player.PlayerEvent
import com.naver.prismplayer.player.PlayerEvent2
import com.naver.prismplayer.player.audio.AudioEffect
import com.naver.prismplayer.player.exocompat.TrafficControllers
import com.naver.prismplayer.player.traffic.ThrottlingDataSource
import com.naver.prismplayer.player.upstream.UpstreamFactory
import com.naver.prismplayer.scheduler.Scheduler
import com.naver.prismplayer.utils.Base64Utils
import com.naver.prismplayer.utils.StreamUtils

internal open class ProxyPlayerWrapper(
    private val context: Context,
    protected val player: PlayerControls,
    domain: String = "127.0.0.1",
    protected val interceptors: List<Interceptor>? = null
) : PlayerControls {

    /**
     * Routing state events through this class's state setter means listeners get one
     * PlaybackStateEvent per real change, while all other events pass straight to eventListener.
     */
    init {
        // State changes of the wrapped player are tracked here; other events are forwarded as is.
        player.eventListener = { event ->
            if (event is PlayerEvent2.PlaybackStateEvent) {
                state = event.state
            } else {
                eventListener?.invoke(event)
            }
        }
    }

    /**
     * A single proxy instance is reused across prepares, and reset stops it between them.
     */
    private val proxyServer = DataCodec(domain)
    private var mediaStreamSource: MediaStreamSource? = null
    /**
     * Holds the source actually handed to the wrapped player: the original one for non-HLS
     * streams, the proxied copy for HLS.
     */
    private var proxyStreamSource: MediaStreamSource? = null
    private val bandwidthListener = BandwidthMeterListener()
    /**
     * Cached after the first HLS prepare so the throttle listener is registered only once, and
     * cleared in reset.
     */
    private var bandwidthMeter: ThrottlingDataSource? = null

    // PlayerControls
    override val metadata: MediaStream?
        get() = player.metadata

    override val duration: Long
        get() = player.duration

    override val timeShift: Long
        get() = player.timeShift

    override val currentPosition: Long
        get() = player.currentPosition

    override val bufferedPosition: Long
        get() = player.bufferedPosition

    override val contentPosition: Long
        get() = player.contentPosition

    /**
     * Returns the same value as bufferedPosition.
     */
    val contentBufferedPosition: Long
        get() = player.bufferedPosition

    override val bufferedDuration: Long
        get() = player.bufferedDuration

    override val error: Throwable?
        get() = player.error

    override val isLive: Boolean
        get() = player.isLive

    override val liveOffset: Long
        get() = player.liveOffset

    override var state: PlayerState = PlayerState.IDLE
        set(value) {
            // Equal values are dropped, so repeated states from the wrapped player emit nothing.
            if (field != value) {
                field = value
                eventListener?.invoke(PlayerEvent2.PlaybackStateEvent(value))
            }
        }

    override var isMuted: Boolean
        get() = player.isMuted
        set(value) {
            player.isMuted = value
        }

    override var volume: Float
        get() = player.volume
        set(value) {
            player.volume = value
        }

    override val videoTrackId: Int?
        get() = player.videoTrackId

    override val trackNames: Map<Int, String>
        get() = player.trackNames

    override var eventListener: ((PlayerEvent2) -> Unit)? = null

    /**
     * The listener lives on the wrapped player, so BandwidthMeterListener's reports reach whoever
     * set it here.
     */
    override var playerInfoListener: ((PlayerEvent) -> Unit)?
        get() = player.playerInfoListener
        set(value) {
            player.playerInfoListener = value
        }

    override var surface: Surface?
        get() = player.surface
        set(value) {
            player.surface = value
        }

    override val audioSessionId: Int?
        get() = player.audioSessionId

    override val loadControl: PlaybackParams
        get() = player.loadControl

    override fun setPlaybackParams(playbackParams: PlaybackParams) {
        player.setPlaybackParams(playbackParams)
    }

    override fun isRendererEnabled(trackType: Int): Boolean =
        player.isRendererEnabled(trackType)

    override fun setTrackEnabled(trackType: Int, enabled: Boolean) {
        player.setTrackEnabled(trackType, enabled)
    }

    override val audioEffects: Set<AudioEffect>?
        get() = player.audioEffects

    override fun setAudioEffects(value: Set<AudioEffect>?) {
        player.setAudioEffects(value)
    }

    override var playbackSpeed: Float
        get() = player.playbackSpeed
        set(value) {
            player.playbackSpeed = value
        }

    override fun setMediaTrack(stream: MediaStream?) {
        player.setMediaTrack(stream)
    }

    override fun setProperty(key: Int, value: String?) {
        player.setProperty(key, value)
    }

    override val isPrepared: Boolean
        get() = player.isPrepared

    override fun getExtra(key: String): Any? =
        player.getExtra(key)

    override fun prepare(
        mediaStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        resetPosition: Boolean
    ) {
        // A source without a stream returns at once with nothing changed. Otherwise reset runs
        // before the new source is stored, so the source is not cleared right after being set.
        val targetStream = mediaStreamSource.stream?.apply {
            if (resetPosition) {
                reset()
                state = PlayerState.PREPARING
            }
            this@ProxyPlayerWrapper.mediaStreamSource = mediaStreamSource
        } ?: return

        // Only a SECURE_VOD protection triggers the URI rewrite below.
        val protected = targetStream.protections?.firstOrNull {
            it.drmScheme == DrmScheme.SECURE_VOD
        }

        // Non-HLS formats skip the proxy and bandwidth meter entirely and go straight to the
        // wrapped player.
        if (targetStream.streamFormat != StreamFormat.HLS) {
            proxyStreamSource = mediaStreamSource
            loadStream(mediaStreamSource, playbackParams, resetPosition)
            return
        }

        val playingStream = if (protected == null || StreamFormat.fromUri(targetStream.uri) != StreamFormat.FILE) {
            targetStream
        } else {
            val contentPath = targetStream.uri.path.orEmpty()
            val contentUri = Base64Utils.toUri(
                "https:/$contentPath"
                    .replace(".zip", ".m3u8", true)
            )
            targetStream.copy(uri = contentUri, streamFormat = StreamFormat.HLS)
        }

        // The target bitrate is set only when the source lists the throttling feature. The
        // listener is attached with Scheduler.interval as its interval.
        val bandwidthMeter = this.bandwidthMeter
            ?: TrafficControllers.getInstance(context).also {
                if (EventListener.BANDWIDTH_THROTTLING in mediaStreamSource.features) {
                    it.setTargetBitrate(playbackParams.throttleBitrate)
                }
                it.addEventListener(Scheduler.interval, bandwidthListener)
            }.also {
                this.bandwidthMeter = it
            }

        val upstreamFactory = createDataSourceFactory(
            context,
            mediaStreamSource,
            playbackParams,
            bandwidthMeter,
            playingStream,
            playbackParams.cacheKey ?: mediaStreamSource.sourceKey,
            { trackNames[C.TRACK_TYPE_TEXT] }
        )
        // The callback carries either the proxy's URL or an error. On error only an ErrorEvent is
        // sent and nothing is loaded.
        proxyServer.start(playingStream.uri, upstreamFactory) { proxyUrl, error ->
            if (error != null) {
                eventListener?.invoke(PlayerEvent2.ErrorEvent(error))
                return@start
            }

            // Keeps each stream's path and query but points scheme and authority at the proxy. It
            // also drops headers, cookies and the SECURE_VOD protection, so the wrapped player
            // gets none of them.
            fun MediaStream.proxyMediaStream(): MediaStream = copy(
                uri = uri.buildUpon().apply {
                    scheme(proxyUrl.scheme)
                    encodedAuthority(proxyUrl.authority)
                }.build(),
                headers = null,
                cookies = null,
                protections = this.protections?.filterNot {
                    it.drmScheme == DrmScheme.SECURE_VOD
                }
            )

            // Every stream in every set is remapped along with the selected stream, and the
            // manifest group is cleared.
            proxyStreamSource = mediaStreamSource.withStreams(
                streamSets = StreamUtils.mapStreams(mediaStreamSource.streamSets) {
                    it.proxyMediaStream()
                },
                stream = mediaStreamSource.stream?.proxyMediaStream(),
                manifestGroup = null
            )
            loadStream(proxyStreamSource!!, playbackParams, resetPosition)
        }
    }

    /**
     * Subclasses can swap the upstream factory that feeds the proxy. The default builds one
     * through UpstreamFactory with this wrapper's interceptors.
     */
    protected open fun createDataSourceFactory(
        context: Context,
        mediaStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        bandwidthMeter: BandwidthMeter,
        selectedStream: MediaStream,
        sourceKey: String?,
        multiTrackId: () -> String?,
        audioOnly: Boolean = false
    ): DataSource.Factory {
        return UpstreamFactory.create(
            context,
            mediaStreamSource,
            playbackParams,
            bandwidthMeter,
            selectedStream,
            playbackParams.cacheKey ?: mediaStreamSource.sourceKey,
            { trackNames[C.TRACK_TYPE_TEXT] },
            interceptors
        )
    }

    /**
     * A PLAYBACK_PARAMS action carrying PlaybackParams updates the throttle target first, and
     * every action is still forwarded to the wrapped player.
     */
    override fun sendAction(action: Action) {
        when (action.name) {
            "PLAYBACK_PARAMS" -> {
                val playbackParams = action.userData as? PlaybackParams
                playbackParams?.let {
                    updateBandwidthThrottle(it)
                }
            }
        }
        player.sendAction(action)
    }

    override fun onError2(error: Throwable?) {
        player.onError2(error)
    }

    override fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    override fun setPlayerFactory(playerFactory: PlayerFactory?) {
        player.setPlayerFactory(playerFactory)
    }

    override fun setLooping(looping: Boolean) {
        player.setLooping(looping)
    }

    /**
     * The wrapped player stops before the proxy it reads from is shut down.
     */
    override fun stop() {
        player.stop()
        reset()
    }

    override fun release() {
        player.release()
        reset()
    }

    private fun updateBandwidthThrottle(playbackParams: PlaybackParams) {
        // Checks the original source's features, so after reset, with no source and no meter, this
        // does nothing.
        if (EventListener.BANDWIDTH_THROTTLING in source?.features.orEmpty()) {
            bandwidthMeter?.setTargetBitrate(playbackParams.throttleBitrate)
        }
    }

    /**
     * The default hands only the source and params to the wrapped player's prepare; subclasses can
     * override this to use resetPosition.
     */
    protected open fun loadStream(
        proxyStreamSource: MediaStreamSource,
        playbackParams: PlaybackParams,
        resetPosition: Boolean
    ) {
        player.prepare(proxyStreamSource, playbackParams)
    }

    protected open fun reset() {
        // Stopping the proxy first ends any stream still being served before the sources are
        // cleared.
        proxyServer.stop()
        mediaStreamSource = null
        proxyStreamSource = null
        bandwidthMeter?.removeEventListener(bandwidthListener)
        bandwidthMeter = null
    }

    /**
     * Reports the caller's original source, not the proxied copy given to the wrapped player.
     */
    override val source: MediaStreamSource?
        get() = mediaStreamSource

    private inner class BandwidthMeterListener :
        ThrottlingDataSource.ThrottleListener {

        override fun onBytesThrottled(
            throttleTimeMs: Long,
            positionMs: Long,
            elapsedMs: Long
        ) {
            // Throttling is reported as a Position event through the wrapped player's
            // info listener.
            playerInfoListener?.invoke(
                PlayerEvent.Position(
                    throttleTimeMs,
                    positionMs,
                    elapsedMs
                )
            )
        }

        /**
         * Bandwidth samples are received but produce no event here.
         */
        override fun onBandwidthSample(
            totalLoadTimeMs: Int,
            totalBytes: Long,
            bitrateEstimate: Long
        ) {
        }
    }

}
