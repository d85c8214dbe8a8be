package com.naver.prismplayer.player.exocompat;

import java.nio.ByteBuffer;

import ka.l_2;
import ka.m_2;

public interface AudioEventListener {
    void onTrackFormat(@l_2 String mimeType, long sampleRate, long channelCount, boolean sapv);

    void onSize(int channelCount, int bytesPerSample);

    void onStart();

    void onStop();

    void onFlush();

    void onPosition(long position, long latency);

    void onBuffer(@l_2 ByteBuffer buffer, int length, long timestampUs);

    void onEnd();

    /**
     * visualizerSessionId may be null when no session exists.
     */
    void onStateChanged(boolean offloadMode, @m_2 Integer visualizerSessionId);
}
