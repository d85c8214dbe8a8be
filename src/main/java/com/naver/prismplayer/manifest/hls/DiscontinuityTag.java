/*
 * HLS tag whose text is always the fixed discontinuity marker line.
 */
package com.naver.prismplayer.manifest.hls;

import org.jetbrains.annotations.NotNull;

public final class DiscontinuityTag extends HlsTag {

    @NotNull
    @Override
    public String getTagString() {
        return "#EXT-X-DISCONTINUITY";
    }
}
