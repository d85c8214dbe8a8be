/*
 * Extensions over the player's track state: choose the video group offered for selection, read or
 * set the selected video track by id, pick or clear the text track, tell whether speed can change,
 * and key tracks into quality options; a 720-line track at 29.97 fps gets the key "720p29", since
 * toInt truncates.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.quality.VideoTrackGroup

/** The video tracks offered for selection: the default group, else the first. */
fun PrismPlayerApi.getVideoTrackGroup(): VideoTrackGroup<VideoTrack>? =
    videoTrackGroups.firstOrNull { it.isDefault } ?: videoTrackGroups.firstOrNull()

/**
 * Null when no video track is selected.
 */
fun PrismPlayerApi.getSelectedVideoTrackId(): String? = videoTrack?.id

/** Selects the video track with [id] among all groups; an unknown id changes nothing. */
fun PrismPlayerApi.setVideoTrackId(id: String) {
    // Groups and their tracks are searched in order, so when two groups share an id the track in
    // the earlier group is chosen.
    videoTrackGroups.asSequence().flatMap { it.tracks.asSequence() }.firstOrNull { it.id == id }?.let { videoTrack = it }
}

/** Shows the text track with [id]; null, or an id the media does not have, turns text off. */
fun PrismPlayerApi.setTextTrack(id: String?) {
    mediaText = mediaTexts.firstOrNull { it.id == id }
}

/** Speed is offered only for on-demand media: a live stream plays at the live edge's pace. */
val PrismPlayerApi.isPlaybackSpeedSupported: Boolean get() = !isLive

/** Tracks that would be shown as the same quality option share a key: size and frame rate. */
val VideoTrack.groupKey: String get() = "${height}p${frameRate.toInt()}"
