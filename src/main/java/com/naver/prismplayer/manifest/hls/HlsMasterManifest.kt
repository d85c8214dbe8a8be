/*
 * Describes a master playlist built from play-info data rather than fetched. The manifest maps
 * address keys to HlsTrack entries. Each entry carries its quality, media kind, an optional
 * segment template, an optional key for all its segments, a playlist type and an HLS version. The
 * defaults are version 3 and VOD.
 */
package com.naver.prismplayer.manifest.hls

import com.naver.prismplayer.EncryptionMethod
import com.naver.prismplayer.player.quality.Quality

/** The kind of media a track of a master manifest carries. */
enum class StreamKind {
    /**
     * SUBTITLE tracks sit beside audio and video in the same track map.
     */
    VIDEO, AUDIO, SUBTITLE
}

/** The EXT-X-PLAYLIST-TYPE of a media playlist. */
enum class HlsPlaylistType {
    /**
     * Only these two types exist, and a track gets VOD unless it is told otherwise.
     */
    VOD, EVENT
}

/**
 * The segments of a media playlist given by a template: [template] holds one format token (such
 * as "seg_%05d.ts") that each media sequence number, from [startNumber] on, fills in; [durations]
 * are the segment lengths in seconds.
 */
data class HlsTemplateInfo(
    val template: String?,
    val durations: List<Double>?,
    val startNumber: Long = 0
)

/** The key that encrypts every segment of a track. */
data class HlsSegmentKey(val method: EncryptionMethod, val uri: String?, val iv: String? = null)

/** One media playlist of a master manifest, known by its [url]. */
data class HlsTrack @JvmOverloads constructor(
    val url: String,
    val quality: Quality,
    val streamKind: StreamKind,
    val version: Int = 3,
    val templateInfo: HlsTemplateInfo? = null,
    val groupId: String? = null,
    val name: String? = null,
    val segmentKey: HlsSegmentKey? = null,
    val playlistType: HlsPlaylistType = HlsPlaylistType.VOD
)

/**
 * A master playlist that the play info describes instead of serving it: [name] is its address
 * key, [tracks] its media playlists by their address keys.
 */
data class HlsMasterManifest @JvmOverloads constructor(
    val name: String,
    val tracks: Map<String, HlsTrack>,
    val version: Int = 3
)
