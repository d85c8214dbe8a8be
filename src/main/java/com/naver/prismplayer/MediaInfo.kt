/*
 * Declares the plain data models a Media is built from: the play request and play info, tracking
 * and API descriptions, image assets, video dimension, clip range and HLS manifest groups. All of
 * them are immutable, and most are data classes with defaults, so Java callers get overloads
 * through JvmOverloads. Copies come from copy or, for MediaDimension, its copy constructor. Only
 * ThumbnailTrack has behaviour: it builds a thumbnail address from a segment number.
 */
package com.naver.prismplayer

import android.net.Uri
import com.naver.prismplayer.analytics.trackings.TrackingEvent
import com.naver.prismplayer.analytics.qoe.Policy
import com.naver.prismplayer.analytics.trackings.TriggerType
import com.naver.prismplayer.live.LiveStatus
import com.naver.prismplayer.manifest.hls.HlsMasterManifest

/** Model parts of a [Media]: ad request, meta, api trackings, assets, dimension, clip and manifests. */
data class MediaInfo @JvmOverloads constructor(
    val mediaUrl: String? = null,
    val manifestResource: String? = null,
    val extras: Map<String, Any> = emptyMap(),
    val initialPositionMs: Long = 0L,
    val providerName: String? = null
) {
    /** A request with neither an ad system nor an ad tag address. */
    fun isEmpty(): Boolean = mediaUrl.isNullOrEmpty() && manifestResource.isNullOrEmpty()
}

/**
 * Play info of one content: its address and session key, its live, time-shift and time-machine
 * flags, its identifiers, owner, limits and times. Every field defaults to null, false or zero, so
 * MediaInfo2() describes a non-live, unrestricted content with no ids. The two live times are
 * epoch milliseconds, where 0 means unknown, and a null subTitleEnabled leaves subtitles to the
 * player.
 */
data class MediaInfo2 @JvmOverloads constructor(
    val url: String? = null,
    val restricted: Boolean = false,
    val isLive: Boolean = false,
    val sessionKey: String? = null,
    val title: String? = null,
    /** When the broadcast started and when this viewer started watching it (epoch ms, 0 unknown). */
    val liveStartTime: Long = 0L,
    val liveWatchStartTime: Long = 0L,
    /** The ad server group the host plays for, the service the playback is logged under. */
    val adDataAddress: Int? = null,
    val source: String? = null,
    /** Whether subtitles are on for this media; null leaves it to the player. */
    val subTitleEnabled: Boolean? = null,
    /** Whether a live broadcast may be watched behind its edge (paused, sought back). */
    val timeShiftAllowed: Boolean = false,
    /** A live broadcast played back from its start (time machine): its status follows the playback. */
    val isTimeMachine: Boolean = false,
    /** What the play info says of the content: its ids, kind, live status, owner and limits. */
    val contentId: String? = null,
    val masterContentId: String? = null,
    val videoId: String? = null,
    val streamName: String? = null,
    val groupId: String? = null,
    val reportSource: String? = null,
    val liveStatus: LiveStatus? = null,
    val producerName: String? = null,
    val isSlide: Boolean = false,
    val capReached: Boolean = false,
    val throttlingRates: Long = 0L,
    val userId: String? = null,
    val userName: String? = null,
    val userUrl: String? = null,
    val expireTime: Long = 0L,
    val description: String? = null
)

/** A tracking URL of a [Media], sent when its [event] comes [offsetMs] after the [triggerType] start. */
data class MediaTracking(
    val event: TrackingEvent,
    val offsetMs: Long,
    val uri: Uri?,
    val triggerType: TriggerType
)

/** The APIs a [Media] calls while it plays (play count, watching, polling, QoE stat ...), each an [ApiItem]. */
data class MediaApi @JvmOverloads constructor(
    val mediaTrackings: List<MediaTracking>? = null,
    val count: ApiItem? = null,
    val playTime: ApiItem? = null,
    val share: ApiItem? = null,
    val quality: ApiItem? = null,
    val watching: ApiItem? = null,
    val waiting: ApiItem? = null,
    val pollingStatus: ApiItem? = null,
    val spaceInfo: ApiItem? = null,
    val stat: ApiItem? = null,
    val metaPolicy: Any? = null,
    val region: String? = null,
    val apiStage: ApiStage = ApiStage.RELEASE,
    /** Other APIs, by name (the audio platform's play logs and history). */
    val extraApis: Map<String, ApiItem>? = null
) {
    /** Which deployment of the play APIs a media is loaded from. */
    enum class ApiStage { DEVELOPMENT, CANDIDATE, RELEASE }

    /** One API: its address, called [offset] ms into the playback, signed with [hmacKey] when it has one. */
    data class ApiItem @JvmOverloads constructor(
        val uri: Uri,
        val policy: Policy? = null,
        val offset: Long = 0L,
        val callbackData: Map<String, String>? = null,
        val hmacKey: String? = null,
        val params: Map<String, String>? = null,
        val headers: Map<String, String>? = null
    )
}

/** A thumbnail image of a VOD at [time] ms. */
data class ThumbnailItem(val uri: Uri, val time: Long)

/** Sprite sheets of thumbnails: [urls] pages of [rowCount] x [columnCount] tiles, one tile each [interval] ms. */
class StreamConfig(
    val urls: Array<Uri>,
    val tileWidth: Int,
    val tileHeight: Int,
    val totalCount: Int,
    val rowCount: Int,
    val columnCount: Int,
    val interval: Long
)

/**
 * Live thumbnails of [width] made every segment: [url] with [timestampExpression] replaced by the
 * segment number; segments are counted from [startOffset] (epoch ms). [dimensionFunctions] gives,
 * by multi-view track id, the query parameter that picks that track's thumbnails.
 */
data class ThumbnailTrack(
    val url: String,
    val width: Int,
    val startOffset: Long,
    val timestampExpression: String,
    val dimensionFunctions: Map<String, Pair<String, Any>> = emptyMap()
) {
    /**
     * Replaces every occurrence of timestampExpression in url with the decimal segment number: the
     * template thumb_{ts}.jpg with expression {ts} and segment 42 gives thumb_42.jpg. Only the
     * template is used here; width, startOffset and dimensionFunctions play no part in the
     * address, and the segment is not checked against startOffset.
     */
    fun getUri(segment: Long): Uri = Uri.parse(url.replace(timestampExpression, segment.toString()))
}

/** A WebVTT list of live snapshot thumbnails of size [descriptor] (-1 unknown), for multi-view track [id]. */
data class ThumbnailVtt(val url: Uri?, val descriptor: Int, val id: String? = null)

/** The images of a [Media]: cover, vertical and multi-track covers, thumbnails and sprites. */
data class MediaAssetSet @JvmOverloads constructor(
    val cover: Uri? = null,
    val vertical: Uri? = null,
    val multiTrack: Uri? = null,
    val thumbnails: List<ThumbnailItem> = emptyList(),
    val streamConfig: StreamConfig? = null,
    val thumbnailTracks: List<ThumbnailTrack> = emptyList(),
    val imageVtt: List<ThumbnailVtt> = emptyList()
)

/** Whether a video is flat or spherical (360 or 180 degrees). */
enum class DimensionType { DIMENSION_NORMAL, DIMENSION_360, DIMENSION_180 }

/**
 * How the video is projected and shown: flat or spherical, its projection, stereo layout and
 * initial orientation, plus copy protection, a filter name, the HDR type and DVA exclusion. The
 * defaults (flat, plain, mono, zero angles, HdrType.NONE, no protection) describe an ordinary
 * video, which is what empty holds.
 */
data class MediaDimension @JvmOverloads constructor(
    val dimensionType: DimensionType = DimensionType.DIMENSION_NORMAL,
    val projectionType: ProjectionType = ProjectionType.PROJECTION_PLAIN,
    /** A spherical video's views and the initial orientation of its projection, in degrees. */
    val stereoMode: StereoMode = StereoMode.STEREO_MONO,
    val pitch: Float = 0F,
    val roll: Float = 0F,
    val yaw: Float = 0F,
    /** The content may not be captured (secure surface). */
    val copyProtection: Boolean = false,
    val videoFilter: String? = null,
    val extras: Map<String, Any> = emptyMap(),
    val hdrType: HdrType = HdrType.NONE,
    /** Content that must not take the device's Dolby Vision (DVA) picture settings. */
    val isDvaExcluded: Boolean = false
) {
    /**
     * Copies every field of base in declaration order. A field later added to the primary
     * constructor with a default would be reset to that default in such copies unless it is passed
     * here too. The extras map is handed over by reference, so the copy and base share one map.
     */
    constructor(base: MediaDimension) : this(
        base.dimensionType, base.projectionType, base.stereoMode, base.pitch, base.roll, base.yaw, base.copyProtection,
        base.videoFilter, base.extras, base.hdrType, base.isDvaExcluded
    )

    companion object {
        // A single default instance; every field is immutable, so all callers may share it.
        @JvmField
        val empty = MediaDimension()
    }
}

/** A range of the media to play. */
data class Clip(val startMs: Long, val endMs: Long)

/** The master playlists the play info describes ([hlsVariants]) and manifests fetched ahead, by address. */
data class HlsManifestGroup @JvmOverloads constructor(
    val hlsVariants: List<HlsMasterManifest> = emptyList(),
    val rawManifests: Map<String, String> = emptyMap()
)
