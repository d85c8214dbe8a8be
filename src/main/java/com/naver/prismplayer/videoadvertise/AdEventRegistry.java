/*
 * Registers and removes callbacks keyed by an event-type string; each callback gets either a ready
 * ad or an error event.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;

public interface AdEventRegistry {

    interface AdEventCallback {
        void onAdReady(@NotNull Ad ad);

        void onError(@NotNull AdErrorEvent adErrorEvent);
    }

    void addListener(@NotNull String eventType, @NotNull AdEventCallback eventCallback);

    void removeListener(@NotNull String eventType, @NotNull AdEventCallback eventCallback);
}
