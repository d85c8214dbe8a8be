/*
 * Flags URLs that carry the dimension=360 marker.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.Nullable;

public final class AdUrlChecker {

    public static final boolean isDimension360Url(@Nullable String url) {
        // Null gives false, and the plain substring test also accepts dimension=3600.
        return url != null ? url.contains("dimension=360") : false;
    }
}
