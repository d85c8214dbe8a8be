/*
 * Declares the ad lifecycle: initialization, adding and removing error and event listeners,
 * attaching a display container, requesting ads and release. The current ad is nullable, so
 * callers must handle its absence.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdLifecycle {

    void init();

    void addErrorListener(@NotNull AdErrorEvent.AdErrorListener errorListener);

    void removeErrorListener(@NotNull AdErrorEvent.AdErrorListener errorListener);

    void addEventListener(@NotNull AdEvent.AdEventListener eventListener);

    void removeEventListener(@NotNull AdEvent.AdEventListener eventListener);

    @Nullable
    Ad getCurrentAd();

    void attachDisplayContainer(@NotNull AdDisplayContainer adDisplayContainer);

    void requestAds();

    void release();
}
