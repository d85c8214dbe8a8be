/*
 * Wraps the Android ViewGroup that shows ad video. It handles sizing, attaching to a parent
 * container, size queries and a readiness check, with listeners told through onReady.
 */
package com.naver.prismplayer.videoadvertise;

import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;

public interface AdVideoView {
    void addStateListener(@NotNull VideoStateListener stateListener);

    void removeStateListener(@NotNull VideoStateListener stateListener);

    @NotNull
    ViewGroup getView();

    void setSize(int width, int height);

    void attachToContainer(@NotNull ViewGroup container);

    int getWidth();

    int getHeight();

    boolean isReady();

    interface VideoStateListener {
        void onReady();
    }
}
