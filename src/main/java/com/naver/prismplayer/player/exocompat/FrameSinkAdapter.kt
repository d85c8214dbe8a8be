/*
 * Forwards every call to the wrapped sink unchanged, except how each frame buffer is passed.
 */
package com.naver.prismplayer.player.exocompat

import com.naver.prismplayer.player.FrameSink
import java.nio.ByteBuffer

/**
 * Hands the played PCM to a [FrameSink] without letting it move the player's buffer: each buffer
 * goes on as a duplicate (its own position and limit over the same bytes).
 */
class FrameSinkAdapter(private val sink: FrameSink) : FrameSink {
    override fun configure(width: Int, height: Int, rotation: Int) = sink.configure(width, height, rotation)

    /**
     * The sink can move the duplicate's position and limit without touching the caller's, but
     * changes to the bytes still show in the caller's buffer.
     */
    override fun renderFrame(rgbaBuffer: ByteBuffer) = sink.renderFrame(rgbaBuffer.duplicate())

    override fun release() = sink.release()
}
