/*
 * Video frame target: configure sets the size and rotation, renderFrame takes RGBA buffers, and
 * release ends its use.
 */
package com.naver.prismplayer.player;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public interface FrameSink {

    void configure(int width, int height, int rotation);

    void renderFrame(@NotNull ByteBuffer rgbaBuffer);

    void release();
}
