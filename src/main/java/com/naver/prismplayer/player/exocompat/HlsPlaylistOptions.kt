package com.naver.prismplayer.player.exocompat

import com.naver.prismplayer.Feature

/**
 * How the ExoPlayer engine wants an HLS source's playlists read: the variants within
 * [bitrateRange] (all when null), the [initialBitrate] to start from, and for live DVR the live
 * offset window ([minOffsetMs]..[maxOffsetMs], 0 for the stream's own).
 */
data class HlsPlaylistOptions(
    val features: Set<Feature>,
    val bitrateRange: IntRange?,
    val initialBitrate: Long,
    val minOffsetMs: Long,
    val maxOffsetMs: Long
)
