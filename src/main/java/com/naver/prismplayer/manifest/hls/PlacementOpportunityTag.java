/*
 * HLS tag whose text is always the fixed placement-opportunity marker line.
 */
package com.naver.prismplayer.manifest.hls;

import org.jetbrains.annotations.NotNull;

public final class PlacementOpportunityTag extends HlsTag {

    @NotNull
    @Override
    public String getTagString() {
        return "#EXT-X-PLACEMENT-OPPORTUNITY";
    }
}
