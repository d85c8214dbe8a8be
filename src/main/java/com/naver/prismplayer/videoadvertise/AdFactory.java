/*
 * Builds an ad from an ad tag URL and a video URI, and may return null.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdFactory {

    @Nullable
    Ad createAd(@NotNull String adTagUrl, @NotNull String videoUri);
}
