/*
 * SegmentDownloader calls getSegments after parsing the manifest at source.uri. It returns, for
 * each media playlist, the playlist itself and then every segment that overlaps the window, each
 * preceded by its initialization segment if it has one. All reads go through
 * source.cacheDataSourceFactory on PreLoader's executor.
 */
package com.naver.exoplayer.preloader.downloader

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.Downloader
import com.google.android.exoplayer2.offline.SegmentDownloader
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.util.UriUtil
import com.google.android.exoplayer2.util.Util
import com.naver.exoplayer.preloader.DownloadSource
import com.naver.exoplayer.preloader.PreLoader

/**
 * Downloads an HLS stream into the cache like ExoPlayer's HlsDownloader, but only the playlists
 * and the segments that overlap [position, position + duration] (milliseconds; a duration of
 * C.TIME_END_OF_SOURCE reaches the end). A zero duration still takes the segment holding position.
 */
class PreloadHlsDownloader private constructor(
    private val source: DownloadSource
) : SegmentDownloader<HlsPlaylist>(
    MediaItem.fromUri(source.uri), HlsPlaylistParser(), source.cacheDataSourceFactory, PreLoader.getExecutor()
) {

    override fun getSegments(dataSource: DataSource, manifest: HlsPlaylist, removing: Boolean): List<Segment> {
        val startUs = Util.msToUs(source.position)
        // An open end becomes Long.MAX_VALUE, which keeps every later segment and avoids adding to
        // the sentinel. E.g. position 10 000 ms and duration 6 000 ms give 10 000 000 to 16 000
        // 000 µs.
        val endUs = if (source.duration == C.TIME_END_OF_SOURCE) Long.MAX_VALUE else startUs + Util.msToUs(source.duration)
        // A multivariant playlist lists its variants' media playlists. Otherwise the manifest
        // already is a media playlist, and its own URI is read again below.
        val playlistUris = if (manifest is HlsMultivariantPlaylist) manifest.mediaPlaylistUrls else listOf(android.net.Uri.parse(manifest.baseUri))
        val segments = ArrayList<Segment>()
        for (uri in playlistUris) {
            val playlistSpec = getCompressibleDataSpec(uri)
            // The playlist itself goes into the cache alongside its segments.
            segments.add(Segment(0, playlistSpec))
            val playlist = getManifest(dataSource, playlistSpec, removing) as HlsMediaPlaylist
            for (segment in playlist.segments) {
                val segmentStartUs = playlist.startTimeUs + segment.relativeStartTimeUs
                // The window is measured from the playlist's start (startTimeUs is a wall-clock
                // time when the playlist has program date-times).
                if (segment.relativeStartTimeUs + segment.durationUs <= startUs) continue
                // Segments come in time order, so the first one starting past the window ends the
                // loop. E.g. with segments 0–4, 4–8 and 8–12 s and a window of 5–9 s, the first is
                // skipped and the other two are kept; a zero duration keeps only 4–8 s.
                if (segment.relativeStartTimeUs > endUs) break
                // The initialization segment goes in just ahead of its media segment, with the
                // same start time.
                segment.initializationSegment?.let {
                    segments.add(Segment(segmentStartUs, DataSpec(UriUtil.resolveToUri(playlist.baseUri, it.url), it.byteRangeOffset, it.byteRangeLength)))
                }
                segments.add(Segment(segmentStartUs, DataSpec(UriUtil.resolveToUri(playlist.baseUri, segment.url), segment.byteRangeOffset, segment.byteRangeLength)))
            }
        }
        return segments
    }

    companion object {
        @JvmStatic
        fun create(source: DownloadSource): Downloader = PreloadHlsDownloader(source)
    }
}
