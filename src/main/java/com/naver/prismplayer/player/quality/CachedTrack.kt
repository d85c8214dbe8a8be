package com.naver.prismplayer.player.quality

/** A track played from the player's cache (or a download) under [cacheKey]; otherwise [track]. */
class CachedTrack(val track: Quality, val cacheKey: String) : Quality(
    track.id, track.bitrate, track.displayName, track.selectionFlag, track.isAdaptive,
    track.mimeType, track.codecs, track.containerMimeType, track.trackId
)
