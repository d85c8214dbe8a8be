package com.naver.prismplayer.player

import android.net.Uri

/** Source helpers shared by the engines. */
object ExoPlayerWrap {
    /** The source to prepare again on a restart: the same one, or its stream at [url] when given. */
    @JvmStatic
    fun restartedSource(source: MediaStreamSource, url: String?): MediaStreamSource {
        val stream = source.stream
        if (url == null || stream == null) return source
        return source.withStreams(stream = stream.copy(uri = Uri.parse(url)))
    }
}
