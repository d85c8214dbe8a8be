/*
 * Predicate matching media streams whose id equals the stream id given at construction, by string
 * equality.
 */
package com.naver.prismplayer.player

import com.naver.prismplayer.MediaStream

private class StreamIdMatcher(private val streamId: String) : (MediaStream) -> Boolean {
    override fun invoke(mediaStream: MediaStream): Boolean = mediaStream.id == streamId
}
