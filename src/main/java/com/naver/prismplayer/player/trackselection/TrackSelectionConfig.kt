/*
 * Holds mutable limits that are written from outside and read by TrackSelectionPolicy each time a
 * rendition is weighed. A change therefore takes effect at the next choice without building a new
 * selection.
 */
package com.naver.prismplayer.player.trackselection

/**
 * The bitrate and size limits of one playback that the ExoPlayer engine keeps up to date (from
 * its [com.naver.prismplayer.player.PlaybackParams], the viewport and the chosen track) and that
 * its track selection reads at each choice. Zero (or -1 for sizes) means "no limit".
 */
class TrackSelectionConfig {
    var initialBitrate: Long = 0L
    var minBitrate: Long = 0L
    var maxBitrate: Int = 0
    var bandwidthLimit: Int = 0
    var useInitialBitrate: Boolean = false
    var minDurationForQualityIncreaseMs: Int = 0
    var maxDurationForQualityDecreaseMs: Int = 0
    var bandwidthFraction: Float = 0f
    var trickAudioIntoVideo: Boolean = false
    /**
     * A rendition is refused only when it exceeds both this width and maxVideoHeight.
     */
    var maxVideoWidth: Int = -1
    var maxVideoHeight: Int = -1

    /** A bitrate to hold whatever the bandwidth (a chosen track); 0 lets the bandwidth decide. */
    var fixedBitrate: Int = 0
}
