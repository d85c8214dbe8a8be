package com.naver.prismplayer.player

import com.naver.prismplayer.player.trackselection.TrackSelectionPolicy

/**
 * Buffering, bitrate and start settings of one playback. Zero (or null) means "not set": the
 * engine then keeps its own default. [PlayerConfigs] holds the player-wide defaults.
 */
data class PlaybackParams @JvmOverloads constructor(
    val startPosition: Long = 0L,
    val maxVideoWidth: Int = 0,
    val maxVideoHeight: Int = 0,
    val maxVideoBitrate: Int = 0,
    val maxAudioBitrate: Int = 0,
    var initialBitrate: Long = 0L,
    val initialBandwidth: Long = 0L,
    val minBufferMs: Int = 0,
    val maxBufferMs: Int = 0,
    val bufferForPlaybackMs: Int = 0,
    val bufferForPlaybackAfterRebufferMs: Int = 0,
    val bufferForRebufferMs: Int = 0,
    val minDurationToRetainAfterDiscardMs: Int = 0,
    val minDurationForQualityIncreaseMs: Int = 0,
    val maxDurationForQualityDecreaseMs: Int = 0,
    val bandwidthFraction: Float = 0f,
    val bufferedFractionToLiveEdgeForQualityIncrease: Float = 0f,
    val minBitrate: Long = 0L,
    val maxBitrate: Long = 0L,
    var seekParams: SeekParams? = null,
    val trackSelection: TrackSelectionPolicy = TrackSelectionPolicy.ADAPTIVE,
    val rendererOptions: Any? = null,
    val limitBitrateRange: Boolean = false,
    val fixedInitialBitrate: Boolean = false,
    val throttleBitrate: Long = 0L,
    val useInitialBitrate: Boolean = false,
    val minVideoBitrate: Int = 0,
    var bandwidthLimit: Int = 0,
    val cacheKey: String? = null,
    val accessMode: AccessMode? = null,
    val customContentId: String? = null,
    val forLive: Boolean = false,
    /** Start on the adaptive track (automatic quality) where the media has one. */
    var abr: Boolean = false,
    /** The highest bitrate the adaptive selection picks, 0 for none. */
    var maxBitrateThreshold: Long = 0L
) {
    /** Heights in pixels and timeouts in milliseconds that the remote player options (Gpop) set. */
    var initialResolution: Int = 0
    var maxResolution: Int = 0
    var defaultResolution: Int = 0
    var connectionTimeoutMs: Int = 0
    var readTimeoutMs: Int = 0

    /** These settings for a live stream. */
    fun forLive(): PlaybackParams = copy(forLive = true)

    companion object {
        @JvmField
        val DEFAULT = PlaybackParams()
    }
}
