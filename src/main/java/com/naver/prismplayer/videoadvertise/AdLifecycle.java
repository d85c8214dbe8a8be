package com.naver.prismplayer.videoadvertise;

import ka.l_2;
import ka.m_2;

/**
 * The display container is attached before requestAds(). After release(), the object is not meant
 * to be used again.
 */
public interface AdLifecycle {

    void init();

    void addErrorListener(@l_2 AdErrorEvent.AdErrorListener errorListener);

    void removeErrorListener(@l_2 AdErrorEvent.AdErrorListener errorListener);

    void addEventListener(@l_2 AdEvent.AdEventListener eventListener);

    void removeEventListener(@l_2 AdEvent.AdEventListener eventListener);

    /**
     * Null when no ad is current.
     */
    @m_2
    Ad getCurrentAd();

    void attachDisplayContainer(@l_2 AdDisplayContainer2 adDisplayContainer);

    void requestAds();

    void release();
}
