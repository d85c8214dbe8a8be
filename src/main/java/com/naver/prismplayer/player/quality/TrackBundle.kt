/*
 * Groups nullable video, audio and text track lists. It lazily derives whether any adaptive track
 * exists and whether every list is null or empty.
 */
package com.naver.prismplayer.player.quality

data class TrackBundle @JvmOverloads constructor(
    val videoTracks: List<VideoTrack>? = null,
    val audioTracks: List<AudioTrack>? = null,
    val textTracks: List<TextTrack>? = null
) {

    companion object {
        val EMPTY = TrackBundle()
    }

    /**
     * @return 하나라도 adaptive 트랙이 존재하는지 여부를 반환합니다.
     */
    val hasAdaptiveTracks by lazy {
        // Only video and audio lists are checked; text tracks never count as adaptive.
        videoTracks?.any { it.adaptive } ?: false
                || audioTracks?.any { it.adaptive } ?: false
    }

    val isEmpty by lazy {
        videoTracks.isNullOrEmpty()
                && audioTracks.isNullOrEmpty()
                && textTracks.isNullOrEmpty()
    }
}
