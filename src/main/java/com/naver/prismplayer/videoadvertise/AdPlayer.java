/*
 * Extends the ad lifecycle with playback control (start, pause, resume, stop, seek and skip),
 * hiding and showing the ad, event dispatch and reporting the content playback position.
 */
package com.naver.prismplayer.videoadvertise;

import org.jetbrains.annotations.NotNull;

public interface AdPlayer extends AdLifecycle {

    void start();

    void pause();

    void resume();

    void stop();

    void seekTo(long position);

    void skip();

    void setPlaybackListener(@NotNull AdPlaybackListener playbackListener);

    boolean isPlaying();

    void hideAd();

    void showAd();

    void finish();

    void prepare();

    void sendEvent(@NotNull AdEvent adEvent);

    void updateContentProgress(long position);
}
