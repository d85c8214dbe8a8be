package com.naver.prismplayer.utils

import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet

object StreamUtils {
    @JvmStatic
    fun createStreamSet(index: Int, streams: List<MediaStream>): MediaStreamSet = MediaStreamSet(index, streams)
}
