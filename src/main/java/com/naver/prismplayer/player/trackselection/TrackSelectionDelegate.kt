package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.chunk.MediaChunk
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.util.MimeTypes
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.quality.resolutionOf

/**
 * The quality choice of one playback, applied inside ExoPlayer's adaptive selection: a chosen
 * (non-adaptive) video track is held whatever the bandwidth, Dolby Vision renditions are skipped
 * on devices that can't play them, and the lowest rendition is the fallback when none fits.
 */
class TrackSelectionDelegate @JvmOverloads constructor(
    val videoTrack: VideoTrack?,
    val audioTrack: AudioTrack?,
    val trackSelector: DefaultTrackSelector? = null,
    private val dolbyVision: Boolean = false
) {
    /** A selection made here instead of by bandwidth; [name] says which rule made it. */
    class Selection(
        val selectedIndex: Int,
        val selectionReason: Int,
        val selectionData: Any?,
        val name: String,
        val format: Format
    )

    var isAudioOnly: Boolean = false
    var viewportWidth: Int = 0
    var viewportHeight: Int = 0

    /** The rendition of the chosen video track, or null to let the bandwidth decide. */
    fun selectTrack(
        selection: ExoTrackSelection,
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: List<MediaChunk>,
        mediaChunkIterators: Array<MediaChunkIterator>
    ): Selection? {
        val track = videoTrack?.takeUnless { it.isAdaptive } ?: return null
        val index = (0 until selection.length()).firstOrNull { matches(selection.getFormat(it), track) } ?: return null
        return Selection(index, C.SELECTION_REASON_MANUAL, null, "fixed:${track.displayName}", selection.getFormat(index))
    }

    /** When no rendition could be taken, the lowest one (formats come highest bitrate first). */
    fun selectFallback(selection: ExoTrackSelection): Selection? {
        if (selection.length() == 0) return null
        val index = selection.length() - 1
        return Selection(index, C.SELECTION_REASON_ADAPTIVE, null, "fallback", selection.getFormat(index))
    }

    /** False for renditions this device must not take; null leaves it to the bandwidth rule. */
    fun canSelectFormat(selection: ExoTrackSelection, format: Format, reason: Int): Boolean? =
        if (!dolbyVision && format.sampleMimeType == MimeTypes.VIDEO_DOLBY_VISION) false else null

    /** The same rendition: the same id, or the same profile (720p, 1080p, ...). */
    private fun matches(format: Format, track: VideoTrack): Boolean =
        format.id == track.id || (format.height > 0 && resolutionOf(minOf(format.width, format.height)) == track.bitrate)
}
