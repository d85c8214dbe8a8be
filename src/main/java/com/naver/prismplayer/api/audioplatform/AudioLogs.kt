/*
 * Defines the plain records an audio playback reports. AudioLog uses short field names, the
 * play-count log is keyed by the audio id in playCnt, and the play-quality log holds its times as
 * strings. Every field may be null except the quality log's three times and its quality list.
 */
package com.naver.prismplayer.api.audioplatform

/**
 * What an audio playback logged: the service and audio, [duration] on screen, [it] played and
 * [st] real time (milliseconds), the [quality] played, [wt] time in that quality, [qit] times it
 * buffered, the CDN ([ct]) and the network ([ns]).
 */
data class AudioLog(
    val serviceId: Int?,
    val audioId: String?,
    val duration: Long?,
    val it: Long?,
    val st: Long?,
    val quality: String?,
    val wt: Long?,
    val qit: Int?,
    val ct: String?,
    val ns: String?
)

/** The play-count log; [playCnt] carries the audio id. */
data class AudioPlayCount(
    val playCnt: String?,
    val serviceId: Int?,
    val pid: String?,
    val cpnc: String?
)

/** The play-quality log. */
data class AudioPlayQuality(
    val serviceId: Int?,
    val playCnt: String?,
    val uiTime: String,
    val playTime: String,
    val realTime: String,
    val quality: List<Quality>,
    val cdn: String?,
    val macAdCode: String?,
    val playerId: String?,
    val contentsProviderCd: String?
) {
    /**
     * One entry per quality played, with its play time and buffer count both held as text.
     */
    data class Quality(val playQuality: String?, val playTime: String, val buffCnt: String)
}
