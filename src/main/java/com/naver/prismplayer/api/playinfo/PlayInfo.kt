/*
 * Mirrors the VOD play API's JSON as top-level data classes. A PlayInfo can carry an error code,
 * the content meta, progressive videos and adaptive streams, captions, thumbnails and sprite
 * sheets, and trackings with their QoE stat policies. It can also carry external features such as
 * loudness normalisation. Each stream holds its own videos and keys, and each video may hold a
 * DRM, a playlist template and a download. Almost every field defaults to null, zero, false or an
 * empty list; the few without a default must be present.
 */
package com.naver.prismplayer.api.playinfo

import com.naver.prismplayer.analytics.qoe.StatPolicy
import com.naver.prismplayer.player.PlayInfoError
import com.naver.prismplayer.player.PlayerError

/**
 * The VOD play API's answer (JSON, read by [com.naver.prismplayer.api.PlayInfoParser]): the
 * content's meta, its streams and videos, captions, thumbnails and QoE trackings. [mediaOf] turns
 * it into a Media. Times are in seconds unless named otherwise.
 */
data class PlayInfo(
    val errorCode: String? = null,
    val meta: Meta? = null,
    val videos: Videos? = null,
    val streams: List<Stream>? = null,
    val captions: Captions? = null,
    val thumbnails: Thumbnails? = null,
    val trackings: Trackings? = null,
    val metaPolicy: Any? = null,
    val externalFeature: ExternalFeatures? = null,
    val expireTime: String? = null,
    val tId: String? = null,
    val transactionCreatedTime: Long? = null
)

/**
 * Groups the content ids, the service id, API callbacks, live state, provider and uploader, images
 * and ads, all of them optional.
 */
data class Meta(
    val contentId: String? = null,
    val masterVideoId: String? = null,
    val subject: String? = null,
    val serviceId: Int? = null,
    val trafficThrottling: Long? = null,
    val apiList: List<ApiInfo>? = null,
    val live: LiveInfo? = null,
    val provider: Provider? = null,
    val user: User? = null,
    val addon: Addon? = null,
    val cover: Image? = null,
    val relationVideo: Image? = null,
    val multitrack: Image? = null,
    val advertise: Advertise? = null
)

/**
 * name and source are required; offset defaults to 0.0 and callbackData to null.
 */
data class ApiInfo(val name: String, val source: String, val offset: Double = 0.0, val callbackData: Map<String, String>? = null)

/**
 * Separate from Live.LiveInfo in the live package; here the times are named openTime and
 * startTime.
 */
data class LiveInfo(val status: String? = null, val openTime: String? = null, val startTime: String? = null, val timeMachine: Boolean? = null)

data class Provider(val name: String? = null)

data class User(val id: String? = null, val name: String? = null, val url: String? = null)

data class Addon(val videoSlideApp: Any? = null)

data class Image(val source: String? = null)

/** [info] is a JSON list of ad maps (see [adSystemOf]). */
data class Advertise(val url: String? = null, val info: String? = null)

/**
 * The progressive video list and its dimension settings, plus the preview flags; the videos of a
 * Stream come in Stream.videos instead.
 */
data class Videos(
    val list: List<Video>? = null,
    val dimension: String? = null,
    val dimensionRendering: DimensionRendering? = null,
    val isPreview: Boolean? = null,
    val isLikePreview: Boolean? = null
)

/**
 * id, encodingOption and bitrate have no default and must be present; the rest may be missing.
 */
data class Video(
    val id: String,
    val source: String? = null,
    val sourceFrom: String? = null,
    val duration: Double? = null,
    val encodingOption: EncodingOption,
    val bitrate: Bitrate,
    val drm: VideoDrm? = null,
    val template: Template? = null,
    val download: Download? = null
)

/**
 * width and height default to 0 when absent, while frameRate stays null.
 */
data class EncodingOption(val id: String? = null, val name: String? = null, val width: Int = 0, val height: Int = 0, val frameRate: Float? = null)

/** Bits per second. */
data class Bitrate(val video: Double? = null, val audio: Double? = null)

data class VideoDrm(
    val type: String? = null,
    val source: String? = null,
    val sourceFrom: String? = null,
    val licenseUrl: String? = null,
    val certificationUrl: String? = null
)

/** An HLS media playlist given as a template: [TemplateBody.format] and the segment lengths [TemplateBody.extInfos]. */
data class Template(val type: String, val body: TemplateBody)

/**
 * extInfos holds one length per segment, so its size is the segment count; it defaults to empty.
 */
data class TemplateBody(
    val format: String? = null,
    val extInfos: List<Double> = emptyList(),
    val mediaSequence: Long? = null,
    val version: Int? = null,
    val bandwidth: Int? = null,
    val resolution: String? = null
)

/** An adaptive stream (HLS, or SHLS for a secure HLS) and the videos it holds. */
data class Stream(
    val type: String? = null,
    val source: String,
    val sourceFrom: String? = null,
    val dimension: String? = null,
    val dimensionRendering: DimensionRendering? = null,
    val keys: List<Key>? = null,
    val videos: List<Video>? = null
)

/**
 * name and value are required; type may be missing.
 */
data class Key(val type: String? = null, val name: String, val value: String)

data class Download(val source: String? = null, val keys: List<Key>? = null)

data class DimensionRendering(val sphericalVideoV1: SphericalVideo? = null)

data class SphericalVideo(val stereoMode: String? = null, val projectionType: String? = null, val projectionHeader: ProjectionHeader? = null)

/**
 * Pitch, roll and yaw are floats, and each may be missing.
 */
data class ProjectionHeader(val pitch: Float? = null, val roll: Float? = null, val yaw: Float? = null)

data class Captions(val list: List<Caption>? = null)

/**
 * source is the only required field; language, country, locale and the labels describe the caption
 * for display.
 */
data class Caption(
    val source: String,
    val language: String? = null,
    val country: String? = null,
    val locale: String? = null,
    val label: String? = null,
    val subLabel: String? = null,
    val type: String? = null,
    val fanName: String? = null
)

/**
 * Single thumbnails and sprite sheets come in separate lists, and either may be null.
 */
data class Thumbnails(val list: List<Thumbnail>? = null, val sprites: List<Sprite>? = null)

/**
 * source and time are both required.
 */
data class Thumbnail(val source: String, val time: Double)

/** Sprite pages: [source] with '#' for the page number; [interval] in ms. */
data class Sprite(
    val source: String,
    val totalPage: Int,
    val thumbnailWidth: Int,
    val thumbnailHeight: Int,
    val allThumbnailCount: Int,
    val rowCount: Int,
    val columnCount: Int,
    val interval: Long
)

/**
 * default lists the plain tracking events, and statPolicy holds the QoE policies.
 */
data class Trackings(val default: List<TrackingItem>? = null, val statPolicy: List<StatPolicy>? = null)

/**
 * event is required; offset defaults to 0 and url to null.
 */
data class TrackingItem(val event: String, val offset: Int = 0, val url: String? = null)

data class ExternalFeatures(val loudnessNormalization: ExternalFeature? = null)

/**
 * enable defaults to false when absent; data, its encoding and the properties are all optional.
 */
data class ExternalFeature(
    val enable: Boolean = false,
    val data: String? = null,
    val contentEncoding: String? = null,
    val properties: LoudnessProperties? = null
)

data class LoudnessProperties(val mode: String? = null, val targetLoudness: Float? = null)

/** The error the play API answers with [label] (a [PlayInfoError] label; any other is UNKNOWN_ERROR). */
@Suppress("DEPRECATION")
internal fun playApiErrorOf(label: String): PlayerError =
    PlayInfoError.find(label).let { PlayerError(it.code, it.label) }
