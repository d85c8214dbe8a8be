package com.naver.prismplayer.player

import com.google.android.exoplayer2.trackselection.z_2
import com.naver.prismplayer.player.trackselection.TrackSelectionDelegate
import com.naver.prismplayer.player.trackselection.TrackSelectionFactories

private class TrackSelectionSupplier(private val params: PlaybackParams,
                                     private val delegate: TrackSelectionDelegate) : () -> z_2.b_2 {
    /**
     * Builds a new factory from params and delegate on each call, so later changes to them are
     * picked up.
     */
    override fun invoke(): z_2.b_2 =
            TrackSelectionFactories.createFactory(params, delegate)
}
