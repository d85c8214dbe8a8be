/*
 * Chooses, within one track group, the single track whose format bitrate lies nearest to
 * targetHeight, and keeps that choice instead of adapting to bandwidth. The choice is made when
 * the object is built and again on every updateSelectedTrack call, using the same comparison each
 * time, so it does not move while the group's formats stay the same. The nested factory builds one
 * such selection per definition and passes its own bitrate as targetHeight.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.chunk.MediaChunk
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator
import com.google.android.exoplayer2.trackselection.BaseTrackSelection
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil
import com.google.android.exoplayer2.upstream.BandwidthMeter
import kotlin.math.abs

/**
 * 비트레이트가 [targetHeight] 값에 가장 근접한 트랙을 선택하는 TrackSelection
 */
class ClosestHeightTrackSelection(
    group: TrackGroup,
    tracks: IntArray,
    private val targetHeight: Int
) : BaseTrackSelection(group, *tracks) {

    /**
     * Computed during construction, after the base class has stored the group's formats that
     * getFormat reads.
     */
    private var selectedIndex: Int = findClosestTrackIndex()

    /**
     * Scans every track and keeps the smallest absolute gap between bitrate and targetHeight; the
     * strict less-than keeps the earliest index on a tie. For bitrates 360, 720 and 1080 and a
     * target of 700, the gaps are 340, 20 and 380, so index 1 wins. With no tracks it returns 0.
     */
    private fun findClosestTrackIndex(): Int {
        var closestIndex = 0
        var maxHeightDifference = Int.MAX_VALUE
        for (i in 0 until length) {
            val format = getFormat(i)
            val heightDifference = abs(format.bitrate - targetHeight)
            if (heightDifference < maxHeightDifference) {
                maxHeightDifference = heightDifference
                closestIndex = i
            }
        }
        return closestIndex
    }

    override fun updateSelectedTrack(
        playbackPositionUs: Long,
        bufferedDurationUs: Long,
        availableDurationUs: Long,
        queue: List<MediaChunk>,
        mediaChunkIterators: Array<MediaChunkIterator>
    ) {
        // Ignores the position, buffer and chunk arguments and only repeats the closest-match
        // scan.
        selectedIndex = findClosestTrackIndex()
    }

    override fun getSelectedIndex(): Int {
        return selectedIndex
    }

    override fun getSelectionData(): Any? {
        return null
    }

    override fun getSelectionReason(): Int {
        return 2
    }

    internal class ClosestHeightTrackSelectionFactory(private val bitrate: Int) :
        ExoTrackSelection.Factory {
        override fun createTrackSelections(
            definitions: Array<ExoTrackSelection.Definition>,
            bandwidthMeter: BandwidthMeter,
            mediaPeriodId: MediaSource.MediaPeriodId,
            timeline: Timeline
        ): Array<ExoTrackSelection> {
            return TrackSelectionUtil.createTrackSelectionsForDefinitions(definitions) { definition: ExoTrackSelection.Definition ->
                ClosestHeightTrackSelection(
                    definition.group,
                    definition.tracks,
                    bitrate
                )
            }
        }
    }
}
