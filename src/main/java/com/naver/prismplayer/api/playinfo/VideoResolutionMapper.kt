/*
 * Pairs each Video with its parsed resolution for createMediaStreamList's filtering and sorting.
 */
package com.naver.prismplayer.api.playinfo

internal object VideoResolutionMapper : (Video) -> Pair<Video, Int> {
    override fun invoke(video: Video): Pair<Video, Int> {
        return video to parseFixedStreamResolution(video)
    }
}
