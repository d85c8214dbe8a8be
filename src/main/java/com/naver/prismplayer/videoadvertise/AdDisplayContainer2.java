package com.naver.prismplayer.videoadvertise;

import android.view.ViewGroup;

import java.util.Collection;

import ka.l_2;

public interface AdDisplayContainer2 {

    @l_2
    ViewGroup getContainerView();

    void setContainerView(@l_2 ViewGroup containerView);

    @l_2
    Collection<AdVideoView> getVideoViews();

    /**
     * Takes a collection of subtypes, while the getter returns a collection of AdVideoView.
     */
    void setVideoViews(@l_2 Collection<? extends AdVideoView> videoViews);
}
