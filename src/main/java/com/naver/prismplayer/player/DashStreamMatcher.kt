/*
 * Predicate that accepts a media stream only when its format is DASH and it is also dynamic; a
 * static DASH stream is rejected.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.StreamFormat

private object DashStreamMatcher : (MediaStream) -> Boolean {
    override fun invoke(mediaStream: MediaStream): Boolean =
            mediaStream.format == StreamFormat.DASH && mediaStream.isDynamic
}
