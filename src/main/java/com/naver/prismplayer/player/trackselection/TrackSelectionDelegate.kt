/*
 * Keeps the chosen video, audio and text tracks and applies them in two ways. selectTrack,
 * selectFallback and canSelectFormat answer ExoPlayer's adaptive selection at each choice, while
 * the select* methods change the DefaultTrackSelector's parameters or ask it to reselect.
 * onTracksChanged must come first: it hands over the selector and the current tracks that
 * selectVideoTrack, selectAudioTrack and selectTextTrack need, and until then they return false or
 * do nothing. release drops both again but keeps the chosen tracks.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.chunk.MediaChunk
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.util.MimeTypes
import com.naver.prismplayer.player.PlayerControls
import com.naver.prismplayer.player.quality.AudioTrack
import com.naver.prismplayer.player.quality.VideoTrack
import com.naver.prismplayer.player.quality.resolutionOf

/**
 * The quality choice of one playback, applied inside ExoPlayer's adaptive selection: a chosen
 * (non-adaptive) video track is held whatever the bandwidth, Dolby Vision renditions are skipped
 * on devices that can't play them, and the lowest rendition is the fallback when none fits.
 */
class TrackSelectionDelegate @JvmOverloads constructor(
    var videoTrack: VideoTrack?,
    var audioTrack: AudioTrack?,
    var trackSelector: DefaultTrackSelector? = null,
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

    /**
     * What changed in the tracks of a playback: [isReset] when the video renditions are not those
     * of the last change, [isSeamless] when the selected video group can switch renditions
     * without a restart.
     */
    class TrackUpdate(val tracks: Tracks, val isReset: Boolean, val isSeamless: Boolean)

    /**
     * Video formats seen at the previous onTracksChanged. This is null before the first call, so
     * the first change is never a reset.
     */
    private var lastVideoFormats: List<Format>? = null
    /**
     * Tracks of the latest change, searched by selectTextTrack for a text format with a given id.
     */
    private var lastTracks: Tracks? = null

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
        // An adaptive or absent video track returns null, which leaves the choice to bandwidth.
        val track = videoTrack?.takeUnless { it.isAdaptive } ?: return null
        // Takes the first rendition in the selection's order that matches the track; when none
        // matches, the bandwidth rule decides.
        val index = (0 until selection.length()).firstOrNull { matches(selection.getFormat(it), track) } ?: return null
        return Selection(index, C.SELECTION_REASON_MANUAL, null, "fixed:${track.displayName}", selection.getFormat(index))
    }

    /** When no rendition could be taken, the lowest one (formats come highest bitrate first). */
    fun selectFallback(selection: ExoTrackSelection): Selection? {
        // An empty selection has no rendition to fall back to.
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

    /** Holds [track] (an adaptive one lets the bandwidth decide again); false without a player. */
    fun selectVideoTrack(track: VideoTrack): Boolean {
        // Only a PrismTrackSelector can be asked to reselect. A plain DefaultTrackSelector, or
        // none, leaves videoTrack unchanged and returns false.
        val selector = trackSelector as? PrismTrackSelector ?: return false
        // Set before reselect, because selectTrack reads videoTrack at the next choice.
        videoTrack = track
        selector.reselect()
        return true
    }

    /**
     * Stores the track even without a player. reselect only asks a PrismTrackSelector to choose
     * again; without one, the track waits for the next choice.
     */
    fun setVideoTrack(track: VideoTrack, reselect: Boolean) {
        videoTrack = track
        if (reselect) invalidate()
    }

    /** Prefers [track]'s language among the audio renditions; false without a player. */
    fun selectAudioTrack(track: AudioTrack): Boolean {
        // Unlike video, any DefaultTrackSelector will do here. The language becomes a preference
        // rather than an override, so the selector still picks among the matching renditions.
        val selector = trackSelector ?: return false
        audioTrack = track
        selector.setParameters(selector.buildUponParameters().setPreferredAudioLanguage(track.language))
        return true
    }

    /**
     * Shows the text track whose format has the id [id] (or, failing that, the language [id]),
     * or none for [PlayerControls.PlayerConstants.NONE_TRACK_ID].
     */
    fun selectTextTrack(id: String) {
        val selector = trackSelector ?: return
        // Disabling the text type hides subtitles. A later call with any other id passes false
        // here and enables text again.
        val none = id == PlayerControls.PlayerConstants.NONE_TRACK_ID
        val builder = selector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, none)
        if (!none) {
            // Searches only lastTracks, so before the first onTracksChanged every id is treated as
            // a language.
            val group = lastTracks?.groups?.firstOrNull { group ->
                group.type == C.TRACK_TYPE_TEXT && (0 until group.length).any { group.getTrackFormat(it).id == id }
            }
            if (group != null) {
                // This cannot fail, because the group was chosen for holding a format with this
                // id; the override pins that format's index.
                val index = (0 until group.length).first { group.getTrackFormat(it).id == id }
                builder.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
            } else {
                // Clears an earlier text override so that the language preference can act.
                builder.clearOverridesOfType(C.TRACK_TYPE_TEXT).setPreferredTextLanguage(id)
            }
        }
        selector.setParameters(builder)
    }

    fun onTracksChanged(selector: DefaultTrackSelector, tracks: Tracks, callback: (TrackUpdate) -> Unit) {
        // The selector given here is the one that the select* methods and invalidate use
        // afterwards.
        trackSelector = selector
        lastTracks = tracks
        val videoGroups = tracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }
        val formats = videoGroups.flatMap { group -> (0 until group.length).map { group.getTrackFormat(it) } }
        // Example: renditions [360p, 720p] followed by [360p, 720p, 1080p] make a reset, but the
        // same list again does not. Lists compare element by element, by Format equality and
        // order.
        val isReset = lastVideoFormats != null && lastVideoFormats != formats
        lastVideoFormats = formats
        val isSeamless = videoGroups.any { it.isSelected && it.isAdaptiveSupported }
        callback(TrackUpdate(tracks, isReset, isSeamless))
    }

    /** Makes the player choose again by the current tracks. */
    fun invalidate() {
        (trackSelector as? PrismTrackSelector)?.reselect()
    }

    fun release() {
        // After this the select* methods return false or do nothing until onTracksChanged hands
        // over a selector again; videoTrack and audioTrack are kept.
        trackSelector = null
        lastVideoFormats = null
        lastTracks = null
    }
}
