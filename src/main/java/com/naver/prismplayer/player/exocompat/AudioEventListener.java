/*
 * Callbacks for audio output events: track format, sample sizing, start, stop and flush, position
 * with latency, raw buffers with timestamps, end of stream, and offload or visualizer state
 * changes.
 */
package com.naver.prismplayer.player.exocompat;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AudioEventListener {
    void onTrackFormat(@NotNull String mimeType, long sampleRate, long channelCount, boolean sapv);

    void onSize(int channelCount, int bytesPerSample);

    void onStart();

    void onStop();

    void onFlush();

    void onPosition(long position, long latency);

    void onBuffer(@NotNull ByteBuffer buffer, int length, long timestampUs);

    void onEnd();

    void onStateChanged(boolean offloadMode, @Nullable Integer visualizerSessionId);
}
