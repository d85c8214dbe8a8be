/*
 * Runs ExoPlayer's adaptive track selection while letting a TrackSelectionDelegate override it on
 * each update. An update first asks the delegate for a fixed Selection. The base adaptive logic
 * then runs, and canSelectFormat either accepts only that Selection's format or asks the delegate
 * about each format, deferring to the base rule when the delegate returns null. If there was no
 * Selection and no format was accepted, the delegate's fallback Selection is taken. While a
 * Selection is held, the index, reason and data come from it; otherwise they come from the base
 * class.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.chunk.MediaChunk
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.AdaptationCheckpoint
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util
import com.google.common.collect.ImmutableList
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.quality.heightForBitrate

/**
 * [AdaptiveTrackSelection] 에 [TrackSelectionDelegate] 을 적용하기 위한 클래스.
 *
 * @see DelegatingAdaptiveTrackSelection.Factory
 */
internal class DelegatingAdaptiveTrackSelection(
    private val trackSelectionDelegate: TrackSelectionDelegate,
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    bandwidthMeter: BandwidthMeter,
    minDurationMs: Long,
    maxDurationMs: Long,
    minDurationToRetainMs: Long,
    maxWidth: Int,
    maxHeight: Int,
    bandwidthFraction: Float,
    playbackFraction: Float,
    adaptationCheckpoints: MutableList<AdaptationCheckpoint>,
    clock: Clock = Clock.DEFAULT
) : AdaptiveTrackSelection(
    group,
    tracks,
    type,
    bandwidthMeter,
    minDurationMs,
    maxDurationMs,
    minDurationToRetainMs,
    maxWidth,
    maxHeight,
    bandwidthFraction,
    playbackFraction,
    adaptationCheckpoints,
    clock
) {
    private var lastUpdateTimeMs = 0L
    /**
     * Non-null means the delegate chose the track in the latest update; it decides the reported
     * index, reason and data until the next update replaces it.
     */
    private var delegateSelection: TrackSelectionDelegate.Selection? = null

    // 현재 updateSelectedTrack 중에 canSelectFormat 에서 선택 가능하다고 판정된 포맷들.
    private val acceptedFormats = mutableSetOf<Format>()

    override fun getSelectionData(): Any? {
        val selection = delegateSelection
        return if (selection != null) selection.selectionData else super.getSelectionData()
    }

    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: List<MediaChunk>,
        mediaChunkIterators: Array<MediaChunkIterator>
    ) {
        // Read through the overridden getter, so this is the index reported after the previous
        // update, whether the delegate or the base class chose it.
        val beforeSelectedIndex = selectedIndex
        // Must be cleared before the base update runs, because the fallback check below reads only
        // the formats accepted in this pass.
        acceptedFormats.clear()
        delegateSelection = trackSelectionDelegate.selectTrack(
            this,
            playbackPositionUs,
            bufferedDurationUs,
            availableDurationUs,
            queue,
            mediaChunkIterators
        )
        // Runs even when the delegate returned a Selection; in that case canSelectFormat below
        // accepts only that Selection's format.
        super.updateSelectedTrack(
            playbackPositionUs,
            bufferedDurationUs,
            availableDurationUs,
            queue,
            mediaChunkIterators
        )
        // The fallback is taken only when the delegate gave no Selection and no format passed
        // canSelectFormat in this pass; if any format was accepted, the base choice stands.
        if (delegateSelection == null && acceptedFormats.isEmpty()) {
            delegateSelection = trackSelectionDelegate.selectFallback(this)
        }
        // Logs only when the reported index changed, naming the delegate Selection, or `default`
        // when the base class chose.
        if (Logger.isEnabled()) {
            val selectedIndex = selectedIndex
            val trackSelector = delegateSelection?.name ?: "default"
            if (selectedIndex != beforeSelectedIndex) {
                val format = getFormat(selectedIndex)
                // A negative width or height means the size is unset, so the log derives a
                // resolution from the bitrate instead.
                val resolution = if (format.width >= 0 && format.height >= 0) {
                    "${format.width}x${format.height}"
                } else {
                    "resolution=${heightForBitrate(format.bitrate.toLong())}"
                }

                Logger.log(
                    "TrackSelection",
                    "selection changed: " +
                            "$resolution #$selectedIndex <- #$beforeSelectedIndex by `$trackSelector` " +
                            "availableDuration=${Util.usToMs(availableDurationUs)} " +
                            "audio-only=${trackSelectionDelegate.isAudioOnly} " +
                            "viewport=${trackSelectionDelegate.viewportWidth}x${trackSelectionDelegate.viewportHeight}"
                )
            }
        }
    }

    /**
     * With a delegate Selection, only the format equal to it is accepted. Otherwise a non-null
     * answer from the delegate wins and null defers to the base rule. Either way, an accepted
     * format is recorded for the fallback check.
     */
    override fun canSelectFormat(format: Format, reason: Int, lastUpdateTime: Long): Boolean {
        this.lastUpdateTimeMs = lastUpdateTime
        val selectedFormat = delegateSelection?.format
        if (selectedFormat != null) {
            val accept = selectedFormat == format
            if (accept) acceptedFormats.add(format)
            return accept
        }
        val decision = trackSelectionDelegate.canSelectFormat(this, format, reason)
        return (decision ?: super.canSelectFormat(format, reason, lastUpdateTime))
            .also { if (it) acceptedFormats.add(format) }
    }

    /**
     * True when the last update left no delegate Selection, so the index, reason and data come
     * from the base adaptive logic.
     */
    val isUsingDefaultSelection: Boolean
        get() = (delegateSelection == null)

    override fun getSelectedIndex() = delegateSelection?.selectedIndex ?: super.getSelectedIndex()
    override fun getSelectionReason(): Int = delegateSelection?.selectionReason ?: super.getSelectionReason()

    /**
     * These defaults apply only when a caller omits arguments; createFactory passes its own
     * durations and fractions and lifts the width and height caps.
     */
    class Factory(
        private val trackSelectionDelegate: TrackSelectionDelegate,
        private val minDurationMs: Int = 10_000,
        private val maxDurationMs: Int = 25_000,
        private val minDurationToRetainMs: Int = 25_000,
        private val maxWidth: Int = 1279,
        private val maxHeight: Int = 719,
        private val bandwidthFraction: Float = 0.7f,
        private val playbackFraction: Float = 0.75f,
        private val clock_: Clock = Clock.DEFAULT
    ) : AdaptiveTrackSelection.Factory(
        minDurationMs,
        maxDurationMs,
        minDurationToRetainMs,
        maxWidth,
        maxHeight,
        bandwidthFraction,
        playbackFraction,
        clock_
    ) {
        // Converts the Int durations to Long and hands the same delegate to every adaptive
        // selection this factory creates.
        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptationCheckpoint>
        ): AdaptiveTrackSelection = DelegatingAdaptiveTrackSelection(
            trackSelectionDelegate,
            group,
            tracks,
            type,
            bandwidthMeter,
            minDurationMs.toLong(),
            maxDurationMs.toLong(),
            minDurationToRetainMs.toLong(),
            maxWidth,
            maxHeight,
            bandwidthFraction,
            playbackFraction,
            adaptationCheckpoints,
            clock_
        )
    }
}
