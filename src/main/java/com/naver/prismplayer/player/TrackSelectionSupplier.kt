/*
 * Supplies an ExoTrackSelection factory by calling createFactory with the playback params and
 * delegate captured at construction, on each invocation.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.naver.prismplayer.player.trackselection.TrackSelectionDelegate
import com.naver.prismplayer.player.trackselection.createFactory

private class TrackSelectionSupplier(private val params: PlaybackParams,
                                     private val delegate: TrackSelectionDelegate) : () -> ExoTrackSelection.Factory {
    override fun invoke(): ExoTrackSelection.Factory =
            createFactory(params, delegate)
}
