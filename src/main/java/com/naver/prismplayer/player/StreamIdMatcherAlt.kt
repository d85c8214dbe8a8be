/*
 * Predicate that accepts a media stream only when its id equals the stream id held by this
 * instance.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.MediaStream

private class StreamIdMatcherAlt(private val streamId: String) : (MediaStream) -> Boolean {
    override fun invoke(mediaStream: MediaStream): Boolean = mediaStream.id == streamId
}
