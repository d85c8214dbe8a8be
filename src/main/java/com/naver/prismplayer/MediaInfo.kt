package com.naver.prismplayer

import android.net.Uri
import com.naver.prismplayer.analytics.trackings.TrackingEvent
import com.naver.prismplayer.analytics.trackings.TriggerType
import com.naver.prismplayer.manifest.hls.HlsMasterManifest

/** Model parts of a [Media]: ad request, meta, api trackings, assets, dimension, clip and manifests. */
data class MediaInfo @JvmOverloads constructor(
    val mediaUrl: String? = null,
    val manifestResource: String? = null,
    val extras: Map<String, Any> = emptyMap(),
    val initialPositionMs: Long = 0L,
    val providerName: String? = null
)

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
    val isTimeMachine: Boolean = false
)

/** A tracking URL of a [Media], sent when its [event] comes [offsetMs] after the [triggerType] start. */
data class MediaTracking(
    val event: TrackingEvent,
    val offsetMs: Long,
    val uri: Uri?,
    val triggerType: TriggerType
)

data class MediaApi @JvmOverloads constructor(val mediaTrackings: List<MediaTracking>? = null) {
    /** Which deployment of the play APIs a media is loaded from. */
    enum class ApiStage { DEVELOPMENT, CANDIDATE, RELEASE }
}

class MediaAssetSet

data class MediaDimension @JvmOverloads constructor(
    val projectionType: ProjectionType = ProjectionType.PROJECTION_PLAIN,
    val videoFilter: String? = null,
    val extras: Map<String, Any> = emptyMap(),
    val hdrType: HdrType = HdrType.NONE,
    /** Content that must not take the device's Dolby Vision (DVA) picture settings. */
    val isDvaExcluded: Boolean = false
) {
    constructor(base: MediaDimension) : this(base.projectionType, base.videoFilter, base.extras, base.hdrType, base.isDvaExcluded)

    companion object {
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
