package com.naver.prismplayer.videoadvertise;

import android.view.ViewGroup;

import ka.l_2;

public interface AdVideoView {
    void addStateListener(@l_2 VideoStateListener stateListener);

    void removeStateListener(@l_2 VideoStateListener stateListener);

    @l_2
    ViewGroup getView();

    /**
     * Set the size before checking isReady(). getWidth() and getHeight() report the size in
     * pixels.
     */
    void setSize(int width, int height);

    void attachToContainer(@l_2 ViewGroup container);

    int getWidth();

    int getHeight();

    boolean isReady();

    /**
     * onReady signals the point at which isReady() starts to report true.
     */
    interface VideoStateListener {
        void onReady();
    }
}
