/*
 * Builds ExoPlayer HLS playlist objects in memory from manifest data that was parsed earlier,
 * instead of fetching and parsing playlist text. load() turns the uri into a key, returns the
 * entry from the shared LruCache if there is one, and otherwise builds a new playlist. When a
 * manifest is named by the key, it becomes a multivariant playlist. Otherwise the track stored
 * under that key becomes a media playlist, with one segment for each listed duration. The outcome
 * goes into the volatile playlist field, which cancelLoad clears; the private helpers imitate a
 * small subset of printf conversions to expand segment URL templates.
 */
package com.naver.prismplayer.player.exocompat

import android.net.Uri
import android.util.LruCache
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.hls.HlsTrackMetadataEntry
import com.google.android.exoplayer2.source.hls.HlsTrackMetadataEntry.VariantInfo
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Rendition
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist.Variant
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist.Segment
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.Loader
import com.google.android.exoplayer2.util.MimeTypes
import com.naver.prismplayer.EncryptionMethod
import com.naver.prismplayer.manifest.hls.HlsMasterManifest
import com.naver.prismplayer.manifest.hls.HlsPlaylistType
import com.naver.prismplayer.manifest.hls.HlsTrack
import com.naver.prismplayer.manifest.hls.StreamKind
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.Quality
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.upstream.UpstreamFactory
import com.naver.prismplayer.utils.toUri
import java.io.IOException
import java.math.BigDecimal

class HlsPlaylistLoader(
    val uri: Uri,
    private val hlsManifestParams: List<HlsMasterManifest>,
    private val caches: LruCache<String, HlsPlaylist>
) : Loader.Loadable {
    companion object {
        private const val TAG = "ExoHlsPlaylistLoader"
        private const val DEBUG = false
        private const val MICROS_PER_SECOND = 1_000_000L
    }

    /**
     * Maps a uri to a cache or manifest key; load falls back to the full uri string when this
     * returns null.
     */
    private val uriKeyMapper = UpstreamFactory.urlKeyProvider

    @Volatile
    var playlist: HlsPlaylist? = null

    val startTimeUs: Long = LoadEventInfo.getNewId()
    val liveWindowUs = 700_000L
    /**
     * The request spec for uri allows a gzip-encoded response; load itself never reads it.
     */
    val dataSpec = DataSpec.Builder()
        .setUri(uri)
        .setFlags(DataSpec.FLAG_ALLOW_GZIP)
        .build()
    var retryCount = 4

    fun getHttpHeaders(): Map<String, List<String>> {
        return emptyMap()
    }

    override fun cancelLoad() {
        playlist = null
    }

    @Throws(PlaylistException::class)
    override fun load() {
        val key = uriKeyMapper.getKey(uri) ?: uri.toString()
        playlist = caches[key] ?: createPlaylist(key)
        // Reporting a failed build as PlaylistException, an IOException, lets the Loader treat it
        // as an ordinary load error.
        if (playlist == null) {
            throw PlaylistException("Creating HlsPlaylist Failed!! uri=$uri")
        }
    }

    private fun createPlaylist(mediaUri: String): HlsPlaylist? {
        // A manifest whose name equals the key means the uri points at the multivariant level.
        val manifest = hlsManifestParams.find { manifest -> manifest.name == mediaUri }
        if (manifest != null) {
            val tracks = manifest.tracks.values.groupBy { track -> track.streamKind }
            val videoTracks = tracks[StreamKind.VIDEO]
            val audioTracks = tracks[StreamKind.AUDIO]
            val subtitles = tracks[StreamKind.SUBTITLE]
            // Video tracks become the variants when there are any, so an audio-only manifest turns
            // its audio tracks into variants; with neither kind, the build fails and load throws.
            val masterPlaylistTracks = if (!videoTracks.isNullOrEmpty()) {
                videoTracks
            } else if (!audioTracks.isNullOrEmpty()) {
                audioTracks
            } else {
                return null
            }
            // audio renditions only accompany video variants
            val renditionTracks = if (!videoTracks.isNullOrEmpty() && !audioTracks.isNullOrEmpty()) audioTracks else null
            val variants = masterPlaylistTracks.map { track ->
                val quality = track.quality
                val format = buildFormat(quality).apply {
                    // Attaches one VariantInfo per audio rendition to each variant's format, so
                    // every pairing carries its own combined bitrate.
                    setMetadata(Metadata(HlsTrackMetadataEntry(null, null, buildVariantInfos(quality, renditionTracks))))
                }
                Variant(track.url.toUri(), format.build(), null, null, null, null)
            }
            val audio = renditionTracks?.map { track ->
                val quality = track.quality
                // A missing group id or name becomes an empty string because Rendition takes
                // non-null text.
                Rendition(track.url.toUri(), buildFormat(quality).build(), track.groupId.orEmpty(), track.name.orEmpty())
            }
            return HlsMultivariantPlaylist(
                mediaUri,
                emptyList(),
                variants,
                emptyList(),
                audio ?: emptyList(),
                emptyList(),
                emptyList(),
                null,
                null,
                false,
                emptyMap(),
                emptyList()
            )
        } else {
            // Looks up the key as a track key in every manifest; if several manifests hold it, the
            // last one wins.
            val hlsTrack = hlsManifestParams.mapNotNull { master ->
                master.tracks[mediaUri]
            }.lastOrNull()
            return createMediaPlaylist(uri.toString(), hlsTrack)
        }
    }

    private fun createMediaPlaylist(mediaUri: String, hlsTrack: HlsTrack?): HlsMediaPlaylist? {
        if (hlsTrack == null) {
            return null
        }
        // A track without a template, or without a duration list, cannot give segments, so the
        // result is null and load throws.
        val templateInfo = hlsTrack.templateInfo ?: return null
        val durations = templateInfo.durations ?: return null
        val template = templateInfo.template ?: return null
        val segments = mutableListOf<Segment>()
        val hlsSegmentKey = hlsTrack.segmentKey
        // Key uri and IV are kept only for AES-128; any other method produces segments with no
        // key.
        val keyUri = if (hlsSegmentKey != null && hlsSegmentKey.method == EncryptionMethod.AES128) hlsSegmentKey.uri else null
        val keyIv = if (hlsSegmentKey != null && hlsSegmentKey.method == EncryptionMethod.AES128) hlsSegmentKey.iv else null
        var relativeTimeUs = 0L
        // Example: startNumber 5 and durations [4.0, 2.5] give segment 5 at 0 µs lasting 4,000,000
        // µs, then segment 6 at 4,000,000 µs lasting 2,500,000 µs.
        durations.forEachIndexed { index, duration ->
            val sequence = templateInfo.startNumber + index
            val durationUs = secondsToMicros(duration)
            val segUrl = template.formatArgument(sequence)
            val resolveIv = resolveIv(sequence, keyUri, keyIv)
            segments.add(Segment(segUrl, null, "", durationUs, 0, relativeTimeUs, null, keyUri, resolveIv, 0, -1, false, emptyList()))
            relativeTimeUs += durationUs
        }
        // The target duration is taken from the last segment, so an empty durations list makes
        // segments.last() throw NoSuchElementException; only a VOD track is marked as having an
        // end tag.
        return HlsMediaPlaylist(
            playlistType(hlsTrack.playlistType),
            mediaUri,
            emptyList(),
            0L,
            false,
            0L,
            false,
            0,
            templateInfo.startNumber,
            hlsTrack.version,
            segments.last().durationUs,
            0L,
            false,
            hlsTrack.playlistType == HlsPlaylistType.VOD,
            false,
            null,
            segments,
            emptyList(),
            HlsMediaPlaylist.ServerControl(C.TIME_UNSET, false, C.TIME_UNSET, C.TIME_UNSET, false),
            emptyMap()
        )
    }

    /**
     * Returns the first supported specifier (an optional '-', digits, then x, d, s or f), or ""
     * when there is none. Example: "seg_%05d.ts" gives "%05d", and "%%" pairs are skipped.
     */
    private fun String.resolveFormatSpecifier(): String {
        fun findFormatSpecifier(from: String): String {
            var startIndex = 0
            var index: Int
            var spec: Char
            do {
                startIndex = from.indexOf('%', startIndex)
                if (startIndex < 0) return ""
                index = startIndex + 1
                spec = from.getOrNull(index++) ?: return ""
                // "%%" is an escaped percent sign, keep searching after it
                startIndex = index
            } while (spec == '%')

            val specBuilder = StringBuilder()
            specBuilder.append('%')

            // A '-' flag counts only when a width digit follows it; "%-d" gives "".
            if (spec == '-') {
                specBuilder.append(spec)
                spec = from.getOrNull(index++) ?: return ""
                if (!spec.isDigit()) return ""
            }

            // A leading '0' is collected here as a digit; formatArgument later reads it as the
            // zero-fill flag.
            while (spec.isDigit()) {
                specBuilder.append(spec)
                // If the string ends inside the width, spec stays a digit and the check below
                // returns "".
                spec = from.getOrNull(index++) ?: break
            }
            if (spec == 'x' || spec == 'd' || spec == 's' || spec == 'f') {
                specBuilder.append(spec)
                return specBuilder.toString()
            }
            return ""
        }

        return findFormatSpecifier(this)
    }

    /**
     * Replaces every occurrence of the first specifier with arg. Example: "seg_%05d.ts" with 42
     * gives width 5 with zero fill, and so "seg_00042.ts".
     */
    private fun String.formatArgument(arg: Any): String {
        val expected = resolveFormatSpecifier()
        if (expected.isEmpty()) return this
        var requiredLen = 0
        val leftAlign: Boolean
        val filledWith: String
        if (expected.length > 2) {
            // flags and width between '%' and the conversion character
            val result = expected.slice(1 until expected.length - 1)
            var off = 0
            if (result.getOrNull(0) == '-') {
                off = 1
            }
            filledWith = if (result.getOrNull(off) == '0') "0" else " "
            // For "%-5d" the slice "-5" is read from offset 1, so the width is 5 and the value is
            // left-aligned.
            requiredLen = result.substring(off).toIntOrNull() ?: throw NumberFormatException("Invalid fmt: $expected")
            leftAlign = off != 0
        } else {
            leftAlign = false
            filledWith = " "
        }
        val last = expected.last()
        return when (last) {
            's', 'd' -> {
                if (requiredLen == 0) {
                    replace(expected, arg.toString())
                } else {
                    // Zero padding is rejected for %s, as in printf.
                    if (last == 's' && filledWith != " ") {
                        throw NumberFormatException()
                    }
                    val argText = arg.toString()
                    val needed = requiredLen - argText.length
                    // An argument that is already as wide as the width, or wider, is inserted
                    // unpadded.
                    if (needed <= 0) {
                        replace(expected, arg.toString())
                    } else {
                        val paddings = filledWith.repeat(needed)
                        val replacement = if (leftAlign) {
                            argText + paddings
                        } else {
                            paddings + argText
                        }
                        replace(expected, replacement)
                    }
                }
            }
            'x' -> {
                // arg must be a Number. Example: 255 with "%04x" gives "ff" padded to "00ff".
                val hex = java.lang.Long.toString((arg as Number).toLong(), 16)
                val paddings = filledWith.repeat((requiredLen - hex.length).coerceAtLeast(0))
                replace(expected, if (leftAlign) hex + paddings else paddings + hex)
            }
            'f' -> replace(expected, arg.toString())
            else -> this
        }
    }

    /**
     * BigDecimal keeps the exact binary value of the double, and toLong truncates. Example: 2.5 s
     * gives 2,500,000 µs, while 0.1 s is slightly above 100,000 µs and truncates to 100,000.
     */
    private fun secondsToMicros(duration: Double) = BigDecimal(duration).multiply(BigDecimal(MICROS_PER_SECOND)).toLong()

    /**
     * The single bitrate is used as both the average and the peak; dimensions and frame rate are
     * added only for a VideoTrack, and channel count and sample rate only for an AudioTrack.
     */
    private fun buildFormat(track: Quality): Format.Builder {
        val format = Format.Builder()
            .setId(track.id)
            .setContainerMimeType(MimeTypes.APPLICATION_M3U8)
            .setSampleMimeType(track.mimeType)
            .setCodecs(track.codecs)
            .setAverageBitrate(track.bitrate)
            .setPeakBitrate(track.bitrate)
        if (track is VideoTrack) {
            format.setWidth(track.width)
                .setHeight(track.height)
                .setFrameRate(track.frameRate)
        } else if (track is AudioTrack) {
            format.setChannelCount(track.channelCount)
                .setSampleRate(track.sampleRate)
        }
        return format
    }

    /**
     * Without audio renditions, a single entry carries the track's own bitrate. Otherwise each
     * audio track adds its bitrate when it is positive: 2,000,000 video with 128,000 audio gives
     * 2,128,000.
     */
    private fun buildVariantInfos(track: Quality, audioTracks: List<HlsTrack>?): List<VariantInfo> {
        if (audioTracks == null || audioTracks.isEmpty()) {
            return listOf(VariantInfo(C.LENGTH_UNSET, track.bitrate, null, null, null, null))
        }
        return audioTracks.map { audioTrack ->
            val audioQuality = audioTrack.quality
            val bitrate = if (audioQuality.bitrate > 0) track.bitrate + audioQuality.bitrate else track.bitrate
            VariantInfo(C.LENGTH_UNSET, bitrate, null, audioTrack.groupId, null, null)
        }
    }

    /**
     * These values match ExoPlayer's HlsMediaPlaylist playlist-type constants: unknown 0, VOD 1,
     * event 2.
     */
    private fun playlistType(playlistType: HlsPlaylistType): Int {
        return when (playlistType) {
            HlsPlaylistType.VOD -> 1
            HlsPlaylistType.EVENT -> 2
            else -> 0
        }
    }

    /**
     * With no key uri there is no IV. An explicit IV wins; otherwise the media sequence is used as
     * unpadded lowercase hex, so 26 gives "1a".
     */
    private fun resolveIv(mediaSequence: Long, keyId: String?, segKeyId: String?): String? {
        return when {
            keyId == null -> null
            segKeyId != null -> segKeyId
            else -> java.lang.Long.toHexString(mediaSequence)
        }
    }

    /**
     * A readable summary for logging: variants with their formats, or media playlist totals with
     * the target duration in seconds and the key and URL of the first segment.
     */
    private fun describePlaylist(playlist: HlsPlaylist): String {
        return if (playlist is HlsMultivariantPlaylist) {
            StringBuilder().apply {
                append("Variants : [").appendLine()
                playlist.variants.forEachIndexed { index, variant ->
                    append("  [${index}]: uri=${variant.url}, format=${Format.toLogString(variant.format)}").appendLine()
                }
                append(']').appendLine()
            }.toString()
        } else if (playlist is HlsMediaPlaylist) {
            StringBuilder().apply {
                append("MediaPlaylist : (version=${playlist.version}, startTimeUs=${playlist.startTimeUs}, segmentSize=${playlist.segments.size}, targetDuration=${playlist.targetDurationUs.toFloat() / MICROS_PER_SECOND}, durationUs=${playlist.durationUs}")
                playlist.segments.firstOrNull()?.let { segment ->
                    if (!segment.fullSegmentEncryptionKeyUri.isNullOrEmpty()) {
                        append(", keyUri=${segment.fullSegmentEncryptionKeyUri}")
                    }
                    if (segment.url.isNotEmpty()) {
                        append(", firstSegUri=${segment.url}")
                    }
                }
                append(')')
            }.toString()
        } else {
            playlist.toString()
        }
    }

    /**
     * Extends IOException so it can be thrown from load, which is declared to throw IOException.
     */
    class PlaylistException(message: String = "") : IOException(message)
}
