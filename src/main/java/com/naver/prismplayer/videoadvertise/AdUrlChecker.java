package com.naver.prismplayer.videoadvertise;

import ka.m_2;

public final class AdUrlChecker {

    /**
     * A null url returns false instead of failing.
     */
    public static final boolean isDimension360Url(@m_2 String url) {
        return url != null ? kotlin.text.s_2.W2(url, "dimension=360", false, 2, null) : false;
    }
}
