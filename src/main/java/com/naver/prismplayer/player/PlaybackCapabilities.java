/*
 * Reports which playback controls a player offers (seek, pause, skip, repeat and mute) and
 * receives changes to virtual dimensions together with an event callback.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;

public interface PlaybackCapabilities {

    /**
     * Every default returns false, so an implementation that relies on these defaults offers no
     * controls until it overrides each query.
     */
    final class PlaybackCapabilitiesDefaults {
        public static boolean canSeek(@NotNull PlaybackCapabilities capabilities) {
            return false;
        }

        public static boolean canPause(@NotNull PlaybackCapabilities capabilities) {
            return false;
        }

        public static boolean canSkip(@NotNull PlaybackCapabilities capabilities) {
            return false;
        }

        public static boolean canRepeat(@NotNull PlaybackCapabilities capabilities) {
            return false;
        }

        public static boolean canMute(@NotNull PlaybackCapabilities capabilities) {
            return false;
        }
    }

    boolean canSeek();

    boolean canPause();

    boolean canSkip();

    boolean canRepeat();

    boolean canMute();

    void onDimensionsChanged(@NotNull PlayerEventCallback callback, int virtualWidth, int virtualHeight);
}
