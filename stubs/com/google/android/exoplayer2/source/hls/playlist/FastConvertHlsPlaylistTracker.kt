/*
 * Stand-in for the fast-convert HLS playlist tracker factory of the player maker's ExoPlayer fork
 * (not served): stock ExoPlayer 2.19's DefaultHlsPlaylistTracker, which loads the playlists of
 * the given variants itself.
 */
package com.google.android.exoplayer2.source.hls.playlist

import com.naver.prismplayer.HlsVariant

object FastConvertHlsPlaylistTracker {
    @JvmStatic
    fun factory(variants: List<HlsVariant>): HlsPlaylistTracker.Factory = DefaultHlsPlaylistTracker.FACTORY
}
