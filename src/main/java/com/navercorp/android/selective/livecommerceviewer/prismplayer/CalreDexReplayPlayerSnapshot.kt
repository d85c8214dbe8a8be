/*
 * Immutable value holding a replay player's resolution, subtitle toggle and playback speed.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer

data class CalreDexReplayPlayerSnapshot(
    val resolution: Int,
    val useSubtitle: Boolean,
    val playbackSpeed: PlaybackSpeed,
)
