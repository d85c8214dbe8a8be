/*
 * Holds what one playback needs. The toPlaybackInfo extension builds a VOD-only instance from a
 * live info result, with liveUrl left empty and the other flags at their defaults.
 */
package com.navercorp.android.selective.livecommerceviewer.data.common.model

import fenviria.viewer.liveinfo.LiveInfoResult

/**
 * What the player needs to start one broadcast or clip: the HLS URL from `v2/video/hls-url` or the
 * broadcast ([playback], a VOD stream), or a live/time-machine stream ([liveUrl]), and how to play it.
 * [subtitleUrl] is the broadcast id that the replay subtitle URL is built from.
 */
data class PlaybackInfo(
    val id: String,
    val liveUrl: String = "",
    val playback: String = "",
    val isPreview: Boolean = false,
    val deviceLimited: Boolean = false,
    val isReplay: Boolean = false,
    val subtitleUrl: String = id,
    val liveWatchStartTimeMs: Long? = null,
    val autoPlay: Boolean = true,
) {
    /**
     * Another name for playback; it is empty when no VOD stream was set.
     */
    val vodUrl: String get() = playback
}

/** What the player plays for this broadcast: its [LiveInfoResult.playback] stream. */
fun LiveInfoResult.toPlaybackInfo(isReplay: Boolean): PlaybackInfo =
    PlaybackInfo(id = id.toString(), playback = playback.orEmpty(), isReplay = isReplay)
