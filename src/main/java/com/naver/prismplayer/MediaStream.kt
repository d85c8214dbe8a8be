/*
 * Describes the playable streams of a Media and how each is protected and grouped. StreamFormat
 * guesses the packaging from the address's last path segment, and MediaStream uses that guess as
 * its default format. MediaStream derives its id from its track or its address, and reads its
 * type, default flag and Dolby Vision from the track. Streams are grouped into MediaStreamSets,
 * one per source.
 */
package com.naver.prismplayer

import android.net.Uri
import com.naver.prismplayer.player.quality.Quality

/** How a stream is packaged. */
enum class StreamFormat {
    HLS, DASH, FILE, UNKNOWN;

    companion object {
        @JvmStatic
        fun fromUri(uri: Uri?): StreamFormat {
            // Only the last path segment is checked, lowercased, so a query string doesn't hide
            // the extension; a uri with no path gives UNKNOWN.
            val path = uri?.lastPathSegment?.lowercase() ?: return UNKNOWN
            return when {
                path.endsWith(".m3u8") -> HLS
                path.endsWith(".mpd") -> DASH
                // Any other dotted name is a FILE, such as clip.mp4; a segment with no dot, such
                // as live, is UNKNOWN.
                path.contains('.') -> FILE
                else -> UNKNOWN
            }
        }
    }
}

/** One playable stream of a [Media]: its address, its track and how to fetch it. */
data class MediaStream @JvmOverloads constructor(
    val uri: Uri,
    val track: Quality? = null,
    val headers: Map<String, String>? = null,
    val streamFormat: StreamFormat = StreamFormat.fromUri(uri),
    val isLive: Boolean = false,
    val pending: Boolean = false,
    val adaptive: Boolean = false,
    val cookies: String? = null,
    val extras: Map<String, Any> = emptyMap(),
    val protections: List<ContentProtection>? = null,
    val isDisabled: Boolean = false,
    /** Where the play info got the stream from, as it names it. */
    val sourceFrom: String? = null,
    /** Whether the cache keys the stream by its address (false when headers or protections make it per user). */
    val useDefaultCacheKey: Boolean = true,
    /** Where the stream may be downloaded for offline play ([Uri.EMPTY]: it may not). */
    val downloadUri: Uri = Uri.EMPTY
) {
    /**
     * Streams without a track are told apart by their address, so two trackless streams with the
     * same uri share an id.
     */
    val id: String get() = track?.id ?: uri.toString()
    val format: StreamFormat get() = streamFormat

    /** A live manifest that keeps changing (a dynamic DASH or a live HLS playlist). */
    val isDynamic: Boolean get() = isLive
    /**
     * A stream without a track reports type 0.
     */
    val type: Int get() = track?.type ?: 0

    /** A stream whose track carries the default flag. */
    val isDefault: Boolean
        get() = ((track?.selectionFlag ?: 0) and com.naver.prismplayer.player.PlayerControls.PlayerConstants.TRACK_FLAG_DEFAULT) != 0

    /**
     * Only a VideoTrack can mark Dolby Vision; any other track type, or no track, gives false.
     */
    val isDolbyVision: Boolean
        get() = (track as? com.naver.prismplayer.player.quality.VideoTrack)?.hdrType == HdrType.DOLBY_VISION
}

/** How a stream is protected: its DRM scheme and where its licence comes from. */
data class ContentProtection @JvmOverloads constructor(
    val drmScheme: DrmScheme?,
    val licenseUrl: String? = null,
    val headers: Map<String, String>? = null,
    val certUrl: String? = null,
    /** What the scheme needs besides its licence, such as a secure live's "token". */
    val configuration: Map<String, String>? = null
)

/** The streams a [Media] can play from, one set a source (index 0 is the main one). */
data class MediaStreamSet @JvmOverloads constructor(
    val id: Int,
    val mediaStreams: List<MediaStream>,
    val isUnstable: Boolean = false,
    /** A set of ad streams played inside the content. */
    val isAd: Boolean = false,
    /** The key the set's track groups are chosen by (a multi-view set: its track id). */
    val selectionKey: String = id.toString()
) {
    val streams: List<MediaStream> get() = mediaStreams
}
