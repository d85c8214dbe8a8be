/*
 * Formats a playlist as its media sequence after '#', adding ' ENDED' when it has an end tag, e.g.
 * '#42 ENDED'.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist

private object PlaylistTagFormatter : (HlsMediaPlaylist) -> String {
    override fun invoke(playlist: HlsMediaPlaylist): String =
            "#${playlist.mediaSequence}${if (playlist.hasEndTag) " ENDED" else ""}"
}
