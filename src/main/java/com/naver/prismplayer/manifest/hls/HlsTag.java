/*
 * Base class for HLS playlist tags: each subclass supplies its tag line through getTagString, and
 * toString returns that same text, so converting a tag to a string gives its playlist line.
 */
package com.naver.prismplayer.manifest.hls;

import org.jetbrains.annotations.NotNull;

public abstract class HlsTag {

    public enum TagType {
        EXT_INF,
        EXT_KEY,
        EXT_DISCONTINUITY,
        EXT_PLACEMENT_OPPORTUNITY
    }

    @Override
    @NotNull
    public String toString() {
        return getTagString();
    }

    @NotNull
    public abstract String getTagString();
}
