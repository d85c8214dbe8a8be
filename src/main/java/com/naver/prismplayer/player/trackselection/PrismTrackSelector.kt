package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection

/** The engine's track selector: ExoPlayer's default one, choosing adaptively with [factory]. */
class PrismTrackSelector(
    parameters: DefaultTrackSelector.Parameters,
    factory: ExoTrackSelection.Factory
) : DefaultTrackSelector(parameters, factory) {
    /** Makes the player select its tracks again (after the rules behind the choice changed). */
    fun reselect() = invalidate()
}
