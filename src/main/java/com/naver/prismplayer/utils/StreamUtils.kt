package com.naver.prismplayer.utils

import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet

object StreamUtils {
    @JvmStatic
    fun createStreamSet(index: Int, streams: List<MediaStream>): MediaStreamSet = MediaStreamSet(index, streams)

    /** The same stream sets with every stream passed through [transform]. */
    @JvmStatic
    fun mapStreams(streamSets: List<MediaStreamSet>, transform: (MediaStream) -> MediaStream): List<MediaStreamSet> =
        streamSets.map { it.copy(mediaStreams = it.mediaStreams.map(transform)) }
}
