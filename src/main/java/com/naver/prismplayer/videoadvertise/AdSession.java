package com.naver.prismplayer.videoadvertise;

import ka.m_2;

/**
 * Any part may be null, for example before the session has been set up.
 */
public interface AdSession {

    @m_2
    AdPlayer getPlayer();

    @m_2
    AdRenderer getRenderer();

    @m_2
    AdDisplayContainer2 getDisplayContainer();

    @m_2
    Object getAdData();
}
