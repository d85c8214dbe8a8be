/*
 * The place an ad is shown: a container view and the ad video views inside it. Each is exposed as
 * a getter and setter pair.
 */
package com.naver.prismplayer.videoadvertise;

import android.view.ViewGroup;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface AdDisplayContainer {

    @NotNull
    ViewGroup getContainerView();

    void setContainerView(@NotNull ViewGroup containerView);

    @NotNull
    Collection<AdVideoView> getVideoViews();

    /**
     * Takes a collection of subtypes, while the getter returns a collection of AdVideoView.
     */
    void setVideoViews(@NotNull Collection<? extends AdVideoView> videoViews);
}
