/*
 * Passes every LoadControl call straight to the delegate and remembers the last track selection it
 * was given; invalidate sets a flag that the next shouldContinueLoading consumes by replaying that
 * selection before asking the delegate.
 */
package com.naver.prismplayer.player.trackselection

import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.Allocator

/**
 * The engine's load control: [delegate] decides, and [invalidate] makes the next loading check
 * start over from the current selection (after the track selection limits have changed), by
 * having the delegate's buffering state reset as on a new selection.
 */
class DelegatingLoadControl(private val delegate: LoadControl) : LoadControl {
    /**
     * Volatile because invalidate may run on a different thread from the one asking whether to
     * keep loading.
     */
    @Volatile
    private var invalidated = false
    /**
     * Written by onTracksSelected and read only when an invalidation is consumed.
     */
    private var lastRenderers: Array<Renderer>? = null
    private var lastGroups: TrackGroupArray? = null
    private var lastSelections: Array<ExoTrackSelection>? = null

    fun invalidate() {
        invalidated = true
    }

    override fun onPrepared() = delegate.onPrepared()

    override fun onTracksSelected(renderers: Array<Renderer>, trackGroups: TrackGroupArray, trackSelections: Array<ExoTrackSelection>) {
        lastRenderers = renderers
        lastGroups = trackGroups
        lastSelections = trackSelections
        delegate.onTracksSelected(renderers, trackGroups, trackSelections)
    }

    override fun onStopped() = delegate.onStopped()

    override fun onReleased() = delegate.onReleased()

    override fun getAllocator(): Allocator = delegate.allocator

    override fun getBackBufferDurationUs(): Long = delegate.backBufferDurationUs

    override fun retainBackBufferFromKeyframe(): Boolean = delegate.retainBackBufferFromKeyframe()

    override fun shouldContinueLoading(playbackPositionUs: Long, bufferedDurationUs: Long, playbackSpeed: Float): Boolean {
        if (invalidated) {
            // Cleared first, so several invalidate calls before one check cause a single replay.
            invalidated = false
            val renderers = lastRenderers
            val groups = lastGroups
            val selections = lastSelections
            // Before any selection there is nothing to replay, but the flag is still cleared.
            if (renderers != null && groups != null && selections != null) {
                delegate.onTracksSelected(renderers, groups, selections)
            }
        }
        return delegate.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed)
    }

    override fun shouldStartPlayback(bufferedDurationUs: Long, playbackSpeed: Float, rebuffering: Boolean, targetLiveOffsetUs: Long): Boolean =
        delegate.shouldStartPlayback(bufferedDurationUs, playbackSpeed, rebuffering, targetLiveOffsetUs)
}
