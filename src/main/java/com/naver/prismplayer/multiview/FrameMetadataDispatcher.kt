package com.naver.prismplayer.multiview

import com.google.android.exoplayer2.metadata.NmssTrack
import com.google.android.exoplayer2.p2_2

class FrameMetadataDispatcher(
    private val onMultiViewFrameAboutToBeRendered: (timestamp: Long, data: String) -> Unit
) {
    private val cache = FrameMetadataCache()

    fun addMetadata(metadata: NmssTrack) {
        cache.addEntry(metadata.trackId, metadata.presentationTimeUs)
    }

    /**
     * Finds the newest cached entry at or before frameStart but reports it with frameEnd;
     * frameMetadata is not read.
     */
    fun dispatchFrame(frameStart: Long, frameEnd: Long, frameMetadata: p2_2?) {
        cache.findTrackIdAt(frameStart)?.also { data ->
            onMultiViewFrameAboutToBeRendered(frameEnd, data)
        }
    }

    fun clear() {
        cache.clear()
    }
}
