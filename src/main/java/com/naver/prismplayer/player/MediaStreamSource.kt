/*
 * Describes one Media to an engine through read-only facts and a few mutable slots
 * (selectedTrackIds, manifest, trackNames, startPosition, title, bitrate, isMuted) that the engine
 * can write in place. withSelectedTracks and withStreams instead return new sources.
 * PlayerTrackSelection backs the interface with a data class whose defaults are chained: stream
 * comes from the first stream set, and isLive and bitrate come from that stream. LiveStreamStatus
 * supplies the single flag that isSeekable reads for live sources.
 */
package com.naver.prismplayer.player

import android.net.Uri
import com.google.android.exoplayer2.C
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.HlsManifestGroup
import com.naver.prismplayer.MediaAssetSet
import com.naver.prismplayer.MediaDimension
import com.naver.prismplayer.MediaInfo2
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.MediaText
import com.naver.prismplayer.player.audio.AudioNormalizeParams

/**
 * What an engine plays: the stream sets of a Media, the stream chosen from them, and the
 * selection and settings that go with it. [PlayerTrackSelection] holds one Media's;
 * [ConcatenatedSource] plays several one after another.
 */
interface MediaStreamSource {
    /**
     * Order matters. PlayerTrackSelection's default stream is the first stream of the first set,
     * so an empty list, or an empty first set, leaves stream null.
     */
    val streamSets: List<MediaStreamSet>
    /**
     * When this is null, uri is null too, and ExoPlayerWrap.restartedSource returns the source
     * unchanged even when it is given a url.
     */
    val stream: MediaStream?
    val features: Set<EventListener>
    /**
     * Defaults to the stream's own flag, and to false with no stream. A live source is seekable
     * only when liveStatus is non-null and has isDvr true.
     */
    val isLive: Boolean
    val contentId: String?
    var selectedTrackIds: Map<Int, String>
    /**
     * An index into streamSets. selectGroup stores it as given and does not change stream, so
     * callers keep it within bounds.
     */
    val selectedGroupIndex: Int
    var manifest: HlsManifestGroup?
    val sourceKey: String?
    val cacheKey: String?
    var trackNames: Map<Int, String?>
    /**
     * Unlike the values withStreams takes, this is carried over unchanged by both copy methods, as
     * are bitrate, isMuted, trackNames and contentId.
     */
    var startPosition: Long
    val dimension: MediaDimension
    val audioNormalizeParams: AudioNormalizeParams?
    val extras: MutableMap<String, Any>
    val texts: List<MediaText>?
    val multiViewKey: String?
    val liveStatus: LiveStreamStatus?
    var title: String?
    val subtitle: String?
    val mediaInfo: MediaInfo2?
    val assetSet: MediaAssetSet?
    val duration: Long
    /**
     * PlayerTrackSelection derives this from stream.track.bitrate. With no stream or no track it
     * is 0, and it is not recomputed when withStreams swaps the stream.
     */
    var bitrate: Int
    var isMuted: Boolean

    /** VOD, or live with a window to play back (DVR). */
    val isSeekable: Boolean get() = !isLive || liveStatus?.isDvr == true

    /**
     * Follows stream, so replacing stream through withStreams also changes this value.
     */
    val uri: Uri? get() = stream?.uri

    /** Plays from the stream set at [index] from now on. */
    fun selectGroup(index: Int)

    /**
     * Returns a copy, while assigning selectedTrackIds changes this source in place.
     */
    fun withSelectedTracks(trackIds: Map<Int, String>): MediaStreamSource

    /** A copy with the given parts replaced. */
    fun withStreams(
        streamSets: List<MediaStreamSet> = this.streamSets,
        title: String? = this.title,
        texts: List<MediaText>? = this.texts,
        audioNormalizeParams: AudioNormalizeParams? = this.audioNormalizeParams,
        selectedTrackGroup: Map<Int, String> = selectedTrackIds,
        stream: MediaStream? = this.stream,
        mediaInfo: MediaInfo2? = this.mediaInfo,
        assetSet: MediaAssetSet? = this.assetSet,
        dimension: MediaDimension = this.dimension,
        manifestGroup: HlsManifestGroup? = manifest,
        isLive: Boolean = this.isLive,
        features: Set<EventListener> = this.features,
        extra: Map<String, Any> = extras
    ): MediaStreamSource
}

/** The source that [createSelection] makes of one Media. */
data class PlayerTrackSelection @JvmOverloads constructor(
    override val streamSets: List<MediaStreamSet>,
    override val stream: MediaStream? = streamSets.firstOrNull()?.mediaStreams?.firstOrNull(),
    override val features: Set<EventListener> = EventListener.SUPPORTED_FEATURES,
    override val isLive: Boolean = stream?.isLive ?: false,
    override val contentId: String? = null,
    override var selectedTrackIds: Map<Int, String> = emptyMap(),
    override var selectedGroupIndex: Int = 0,
    override var manifest: HlsManifestGroup? = null,
    override val sourceKey: String? = null,
    override val cacheKey: String? = null,
    override var trackNames: Map<Int, String?> = emptyMap(),
    override var startPosition: Long = 0L,
    override val dimension: MediaDimension = MediaDimension.empty,
    override val audioNormalizeParams: AudioNormalizeParams? = null,
    override val extras: MutableMap<String, Any> = mutableMapOf(),
    override val texts: List<MediaText>? = null,
    override val multiViewKey: String? = null,
    override val liveStatus: LiveStreamStatus? = null,
    override var title: String? = null,
    override val subtitle: String? = null,
    override val mediaInfo: MediaInfo2? = null,
    override val assetSet: MediaAssetSet? = null,
    override val duration: Long = C.TIME_UNSET,
    override var bitrate: Int = stream?.track?.bitrate ?: 0,
    override var isMuted: Boolean = false,
    var isAd: Boolean = false
) : MediaStreamSource {
    /**
     * Mutates this instance only. A copy made earlier keeps its own index.
     */
    override fun selectGroup(index: Int) {
        selectedGroupIndex = index
    }

    /**
     * The data-class copy passes the extras reference along, so this copy and the original share
     * one map and see each other's writes.
     */
    override fun withSelectedTracks(trackIds: Map<Int, String>) = copy(selectedTrackIds = trackIds)

    /**
     * Nothing is re-derived from the new streamSets. Any parameter left out keeps this source's
     * current value, including stream and isLive. extras is rebuilt with toMutableMap, so later
     * writes stay in the copy, and isAd, startPosition and selectedGroupIndex carry over
     * unchanged.
     */
    override fun withStreams(
        streamSets: List<MediaStreamSet>,
        title: String?,
        texts: List<MediaText>?,
        audioNormalizeParams: AudioNormalizeParams?,
        selectedTrackGroup: Map<Int, String>,
        stream: MediaStream?,
        mediaInfo: MediaInfo2?,
        assetSet: MediaAssetSet?,
        dimension: MediaDimension,
        manifestGroup: HlsManifestGroup?,
        isLive: Boolean,
        features: Set<EventListener>,
        extra: Map<String, Any>
    ) = copy(
        streamSets = streamSets, title = title, texts = texts, audioNormalizeParams = audioNormalizeParams,
        selectedTrackIds = selectedTrackGroup, stream = stream, mediaInfo = mediaInfo, assetSet = assetSet,
        dimension = dimension, manifest = manifestGroup, isLive = isLive, features = features,
        extras = extra.toMutableMap()
    )
}

/** What an engine needs to know of a live stream's window: whether it can be played back (DVR). */
data class LiveStreamStatus(val isDvr: Boolean = false)
