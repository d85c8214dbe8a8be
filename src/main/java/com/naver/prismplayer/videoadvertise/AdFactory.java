package com.naver.prismplayer.videoadvertise;

import ka.l_2;
import ka.m_2;

public interface AdFactory {

    /**
     * May return null when no ad can be built for the tag and video.
     */
    @m_2
    Ad createAd(@l_2 String adTagUrl, @l_2 String videoUri);
}
