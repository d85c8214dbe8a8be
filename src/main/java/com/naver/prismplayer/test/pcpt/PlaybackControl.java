/*
 * Test contract for seeking, reading position and duration, and setting the buffered position. The
 * TAG string appears both on the interface and on the Constants singleton, which DEFAULT exposes.
 */
package com.naver.prismplayer.test.pcpt;

import org.jetbrains.annotations.NotNull;

public interface PlaybackControl {
    void seekTo(long position);

    long getPosition();

    long getDuration();

    void setBufferedPosition(long position);

    final static Constants DEFAULT = Constants.INSTANCE;
    @NotNull
    final static String TAG = "PctTest";

    final static class Constants {
        static final Constants INSTANCE = new Constants();
        @NotNull
        public final static String TAG = "PctTest";

        private Constants() {
        }
    }
}
