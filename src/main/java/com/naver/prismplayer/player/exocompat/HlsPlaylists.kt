package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist

/** This playlist with other variants. */
fun HlsMultivariantPlaylist.copy(variants: List<HlsMultivariantPlaylist.Variant>) = HlsMultivariantPlaylist(
    baseUri, tags, variants, videos, audios, subtitles, closedCaptions, muxedAudioFormat,
    muxedCaptionFormats, hasIndependentSegments, variableDefinitions, sessionKeyDrmInitData
)

/** The height of a frame as its profile counts it: the short side, so portrait video compares alike. */
internal fun heightOf(format: Format): Int = minOf(format.width, format.height)
