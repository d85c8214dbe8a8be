/*
 * Mirrors the live play API's JSON as data classes nested in the Live object. Apart from
 * PlayInfo.meta, Multiview.canvas, MultiviewTrackInfo.trackId and the canvas and frame sizes,
 * every field has a default, so a missing section falls back to null, zero, false or an empty
 * list. Encoding tracks tie to multi-view layouts through multiviewTemplateId and
 * multiviewTrackInfoId, which match the ids held in Multiview and MultiviewTrackInfo.
 */
package com.naver.prismplayer.api.live

/**
 * The live play API's answer (JSON): the broadcast's meta and status, its media (one per
 * protocol and camera, each with its encoding tracks), multi-view layouts and thumbnails.
 * [mediaOf] turns it into a live Media.
 */
object Live {
    /**
     * An answer must carry meta; media and the other lists default to null rather than to empty
     * lists.
     */
    data class PlayInfo(
        val meta: Meta,
        val live: LiveInfo? = null,
        val serviceMeta: ServiceMeta? = null,
        val api: List<Api>? = null,
        val media: List<Media>? = null,
        val multiview: List<Multiview>? = null,
        val thumbnail: Thumbnail? = null
    )

    /**
     * streamSeq defaults to 0 and cdnInfo to a CdnInfo with no type, so neither is ever null.
     */
    data class Meta(val liveId: String? = null, val videoId: String? = null, val streamSeq: Long = 0L, val cdnInfo: CdnInfo = CdnInfo())

    data class CdnInfo(val cdnType: String? = null)

    /** [open] and [start] are dates and times ("2024-05-01T20:00:00+09:00"). */
    data class LiveInfo(val status: String? = null, val open: String? = null, val start: String? = null, val timeMachine: Boolean? = null)

    data class ServiceMeta(val subject: String? = null, val coverImgUrl: String? = null, val advertise: Advertise? = null)

    data class Advertise(val url: String? = null, val info: String? = null)

    data class Api(val name: String? = null, val path: String? = null)

    /** One stream of the broadcast: HLS or DASH ([protocol]) at [path]. */
    data class Media(
        val mediaId: String? = null,
        val protocol: String? = null,
        val path: String? = null,
        val drm: String? = null,
        val contentProtection: ContentProtection? = null,
        val encodingTrack: List<Track>? = null
    )

    /** A secure live's CDN protection: [algorithm] "akamai-gda" or "akamai-smp" and the SMP token's settings. */
    data class ContentProtection(
        val algorithm: String? = null,
        val suTokenName: String? = null,
        val suExpireSeconds: Long? = null,
        val suAcl: String? = null
    )

    /**
     * audioOnly defaults to false; the sizes are Long and may be missing.
     */
    data class Track(
        val audioOnly: Boolean = false,
        val videoWidth: Long? = null,
        val videoHeight: Long? = null,
        val multiviewTemplateId: String? = null,
        val multiviewTrackInfoId: String? = null
    )

    /** A multi-view template: its canvas, its frames and which track each frame shows. */
    data class Multiview(
        val multiviewTemplateId: String? = null,
        val multiviewTrackInfo: List<MultiviewTrackInfo> = emptyList(),
        val canvas: Canvas,
        val composingFrameInfo: List<FrameInfo> = emptyList()
    )

    /**
     * trackId has no default, unlike the other two fields.
     */
    data class MultiviewTrackInfo(
        val multiviewTrackInfoId: String? = null,
        val trackId: String,
        val frameIdAndTrackIdMappingList: List<String>? = null
    )

    /**
     * Canvas and Size have no defaults, so a layout must give its canvas width and height.
     */
    data class Canvas(val composingCanvas: Size)

    data class Size(val width: Int, val height: Int)

    /**
     * A frame's id and position may be missing, but its width and height may not.
     */
    data class FrameInfo(val frameId: Int? = null, val x: Int? = null, val y: Int? = null, val width: Int, val height: Int)

    /** Thumbnail address templates ("{type}" is one of [types], a width). */
    data class Thumbnail(
        val timeMachineThumbnailTemplate: String? = null,
        val snapshotThumbnailTemplate: String? = null,
        val types: List<String> = emptyList()
    )
}
