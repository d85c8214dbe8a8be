package com.naver.prismplayer.metadata

import android.graphics.PointF

/**
 * The meta-platform (interactive overlay) model that [parseTracks] reads: tracks of components,
 * each with timed events that show regions on the video.
 */
data class MetaTrack(
    val trackId: String,
    val trackType: String,
    val components: List<MetaComponent>
)

data class MetaComponent(
    val componentId: String,
    val componentType: String,
    val serviceId: String,
    val version: String,
    val visible: Boolean,
    val customData: String?,
    val events: List<MetaEvent>
)

data class MetaEvent(
    val eventId: String,
    val criteria: String,
    val customData: String?,
    val time: MetaEventTime,
    val regions: List<MetaEventRegion>
)

data class MetaEventRegion(
    val position: PointF,
    val rotation: Int,
    val originalSize: PointF,
    val size: PointF,
    val pivot: PointF,
    val color: Int,
    val alpha: Float,
    val customData: String?
)

/** Times in milliseconds; see [contains] for what [time] and [duration] mean per [type]. */
data class MetaEventTime(
    val type: MetaEventTimeType,
    val time: Long,
    val duration: Long,
    val timeTable: List<MetaEventTime> = emptyList()
)

enum class MetaEventTimeType {
    RANGE,
    POINT,
    PERIODIC,
    TIME_TABLE
}
