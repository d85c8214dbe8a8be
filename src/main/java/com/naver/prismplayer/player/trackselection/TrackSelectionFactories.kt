/*
 * Builds the track selection factory the player uses: it wires a TrackSelectionDelegate into
 * adaptive selection and takes its durations and fractions from PlaybackParams.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.util.Clock
import com.naver.prismplayer.player.PlaybackParams

/**
 * Adaptive format 선택 전략을 적용한 ExoPlayer의 [ExoTrackSelection.Factory]를 생성한다.
 *
 * - 비디오 트랙 선택을 [trackSelectionDelegate]에 위임하도록 수정한 `Adaptive` track selection
 */
fun createFactory(
    params: PlaybackParams,
    trackSelectionDelegate: TrackSelectionDelegate
): ExoTrackSelection.Factory {
    // Int.MAX_VALUE replaces the factory's 1279 and 719 defaults, so these width and height limits
    // exclude no track size.
    return DelegatingAdaptiveTrackSelection.Factory(
        trackSelectionDelegate = trackSelectionDelegate,
        minDurationMs = params.minDurationForQualityIncreaseMs,
        maxDurationMs = params.maxDurationForQualityDecreaseMs,
        minDurationToRetainMs = params.minDurationToRetainAfterDiscardMs,
        maxWidth = Int.MAX_VALUE,
        maxHeight = Int.MAX_VALUE,
        bandwidthFraction = params.bandwidthFraction,
        playbackFraction = params.bufferedFractionToLiveEdgeForQualityIncrease,
        clock_ = Clock.DEFAULT
    )
}
