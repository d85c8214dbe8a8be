/*
 * Records the id of the held MultiTrack on the event; the id is read when invoked, not at
 * construction.
 */
package com.naver.prismplayer.analytics.qoe

import com.naver.prismplayer.MultiTrack

internal class MultiTrackIdUpdater(
    private val track: MultiTrack
) : (Event) -> Unit {

    override fun invoke(event: Event) {
        event.multiTrackId(track.id)
    }
}
