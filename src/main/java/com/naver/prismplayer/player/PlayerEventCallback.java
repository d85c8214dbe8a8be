/*
 * Listener for player changes in loading state, playback speed and buffer percent.
 */
package com.naver.prismplayer.player;

import org.jetbrains.annotations.NotNull;

public interface PlayerEventCallback {
    void onLoadingChanged(boolean loading);

    void onSpeedChanged(float newSpeed);

    void onBufferPercent(int bufferPercent);

    final class PlayerEventCallbackDefaults {
        /**
         * Empty default: buffer percent updates are ignored unless an implementation overrides
         * this method.
         */
        public static void onBufferPercent(@NotNull PlayerEventCallback $this, int percent) {
        }
    }
}
