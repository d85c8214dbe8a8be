/*
 * Stateless helpers the ExoPlayer engine uses to build a MediaItem, map seek parameters and track
 * types both ways, turn a Format into the player's Quality, and name playback states for logs.
 */
package com.naver.prismplayer.player.exocompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.util.MimeTypes
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.StreamFormat
import com.naver.prismplayer.player.SeekParams
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.Quality
import com.naver.prismplayer.player.quality.VideoTrack

/**
 * Conversions between the player's own types and ExoPlayer's. The player's track types are
 * 0 video, 1 audio, 2 text, 3 custom (metadata); ExoPlayer's are C.TRACK_TYPE_*.
 */
object ExoCompat {
    @JvmStatic
    fun createMediaItem(contentId: String?, stream: MediaStream, isLive: Boolean): MediaItem {
        // The media id is set only when a content id is given.
        val builder = MediaItem.Builder().setUri(stream.uri)
        contentId?.let { builder.setMediaId(it) }
        // An explicit MIME type lets ExoPlayer choose the HLS or DASH source; other formats are
        // left to be inferred from the uri.
        when (stream.streamFormat) {
            StreamFormat.HLS -> builder.setMimeType(MimeTypes.APPLICATION_M3U8)
            StreamFormat.DASH -> builder.setMimeType(MimeTypes.APPLICATION_MPD)
            else -> Unit
        }
        // A live stream gets a default LiveConfiguration, so ExoPlayer treats the item as live.
        if (isLive) {
            builder.setLiveConfiguration(MediaItem.LiveConfiguration.Builder().build())
        }
        return builder.build()
    }

    /**
     * No params means ExoPlayer's default seek behaviour; otherwise both tolerances are passed
     * through in microseconds.
     */
    @JvmStatic
    fun toSeekParameters(params: SeekParams?): SeekParameters =
        if (params == null) SeekParameters.DEFAULT else SeekParameters(params.toleranceBeforeUs, params.toleranceAfterUs)

    /** ExoPlayer's track type to the player's. */
    @JvmStatic
    fun toTrackType(exoTrackType: Int): Int = when (exoTrackType) {
        // Any other ExoPlayer type maps to -1.
        C.TRACK_TYPE_VIDEO -> 0
        C.TRACK_TYPE_AUDIO -> 1
        C.TRACK_TYPE_TEXT -> 2
        C.TRACK_TYPE_METADATA -> 3
        else -> -1
    }

    /** The player's track type to ExoPlayer's; -1 for none. */
    @JvmStatic
    fun toExoTrackType(trackType: Int): Int = when (trackType) {
        0 -> C.TRACK_TYPE_VIDEO
        1 -> C.TRACK_TYPE_AUDIO
        2 -> C.TRACK_TYPE_TEXT
        3 -> C.TRACK_TYPE_METADATA
        else -> -1
    }

    /** The quality a format of an ExoPlayer track type stands for; null for other tracks. */
    @JvmStatic
    fun toQuality(format: Format, exoTrackType: Int): Quality? {
        // A format without an id falls back to its hash as a string, so a track always has some
        // id.
        val id = format.id ?: format.hashCode().toString()
        return when (exoTrackType) {
            // A default-type format counts as video only if it has a height or a video sample MIME
            // type; otherwise there is no quality.
            C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_DEFAULT -> if (format.height > 0 || MimeTypes.isVideo(format.sampleMimeType)) {
                // ExoPlayer marks unknown sizes and frame rates as Format.NO_VALUE (-1), so they
                // are raised to 0 here.
                VideoTrack(
                    id, width = format.width.coerceAtLeast(0), height = format.height.coerceAtLeast(0),
                    frameRate = format.frameRate.coerceAtLeast(0f), mimeType = format.sampleMimeType, codecs = format.codecs
                )
            } else null
            // Audio fields are passed through as given, unknown values included.
            C.TRACK_TYPE_AUDIO -> AudioTrack(
                id, format.bitrate, format.language, channelCount = format.channelCount,
                mimeType = format.sampleMimeType, codecs = format.codecs, sampleRate = format.sampleRate
            )
            else -> null
        }
    }

    @JvmStatic
    fun playbackStateToString(playbackState: Int): String = when (playbackState) {
        // These are the values of ExoPlayer's Player.STATE_* constants; any other value is named
        // with its number.
        1 -> "IDLE"
        2 -> "BUFFERING"
        3 -> "READY"
        4 -> "ENDED"
        else -> "UNKNOWN($playbackState)"
    }
}
