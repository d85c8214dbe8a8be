/*
 * Stand-in for the playlist options of the player maker's ExoPlayer fork (not served): on stock
 * ExoPlayer 2.19 the multivariant playlist is filtered to the variants within the options' bitrate
 * range (all of them when none fits), with every audio and subtitle rendition kept.
 */
package com.google.android.exoplayer2.source.hls

import com.google.android.exoplayer2.offline.StreamKey
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory
import com.google.android.exoplayer2.upstream.ParsingLoadable
import com.naver.prismplayer.player.exocompat.HlsPlaylistOptions

/**
 * Wraps the default HLS parser factory so that a parsed multivariant playlist is cut, by copy with
 * stream keys, to the variants whose format bitrate lies in the range; a null range leaves the
 * builder unchanged.
 */
fun HlsMediaSource.Factory.setPlaylistOptions(options: HlsPlaylistOptions): HlsMediaSource.Factory {
    val range = options.bitrateRange ?: return this
    return setPlaylistParserFactory(BitrateRangeParserFactory(range))
}

private class BitrateRangeParserFactory(private val range: IntRange) : HlsPlaylistParserFactory {
    private val base = DefaultHlsPlaylistParserFactory()

    override fun createPlaylistParser(): ParsingLoadable.Parser<HlsPlaylist> = filter(base.createPlaylistParser())

    override fun createPlaylistParser(
        multivariantPlaylist: HlsMultivariantPlaylist,
        previousMediaPlaylist: HlsMediaPlaylist?
    ): ParsingLoadable.Parser<HlsPlaylist> = filter(base.createPlaylistParser(multivariantPlaylist, previousMediaPlaylist))

    private fun filter(parser: ParsingLoadable.Parser<HlsPlaylist>) = ParsingLoadable.Parser { uri, input ->
        val playlist = parser.parse(uri, input)
        if (playlist !is HlsMultivariantPlaylist) return@Parser playlist
        val kept = playlist.variants.indices.filter { playlist.variants[it].format.bitrate in range }
        if (kept.isEmpty() || kept.size == playlist.variants.size) return@Parser playlist
        val keys = kept.map { StreamKey(HlsMultivariantPlaylist.GROUP_INDEX_VARIANT, it) } +
            playlist.audios.indices.map { StreamKey(HlsMultivariantPlaylist.GROUP_INDEX_AUDIO, it) } +
            playlist.subtitles.indices.map { StreamKey(HlsMultivariantPlaylist.GROUP_INDEX_SUBTITLE, it) }
        playlist.copy(keys)
    }
}
