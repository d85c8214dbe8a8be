/*
 * Records track changes from NmssTrack metadata in a FrameMetadataCache and, for each video frame,
 * reports the track id current at the frame's start time, passing the frame's end time to the
 * callback.
 */
package com.naver.prismplayer.multiview

import com.google.android.exoplayer2.metadata.NmssTrack
import com.google.android.exoplayer2.Format

class FrameMetadataDispatcher(
    private val onMultiViewFrameAboutToBeRendered: (timestamp: Long, data: String) -> Unit
) {
    private val cache = FrameMetadataCache()

    fun onNmssTrack(metadata: NmssTrack) {
        cache.addEntry(metadata.trackId, metadata.presentationTimeUs)
    }

    fun onVideoFrame(frameStart: Long, frameEnd: Long, frameMetadata: Format?) {
        cache.findTrackIdAt(frameStart)?.also { data ->
            onMultiViewFrameAboutToBeRendered(frameEnd, data)
        }
    }

    fun clear() {
        cache.clear()
    }
}
