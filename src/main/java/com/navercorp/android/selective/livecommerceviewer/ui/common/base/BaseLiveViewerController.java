package com.navercorp.android.selective.livecommerceviewer.ui.common.base;

import com.naver.prismplayer.player.PrismPlayerApi;
import com.naver.prismplayer.player.LiveLatencyMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Pair;

/**
 * Write side of BaseLiveViewerState; each setter pairs with a LiveData getter there.
 */
public interface BaseLiveViewerController extends BaseLiveViewerState {
    void release();

    void seekTo(long j);

    void setActive(boolean z);

    /**
     * Sets audio from two flags at once, so both must be passed together.
     */
    void setAudioState(boolean isAutoPlay, boolean isPlayerEnabled);

    void setAutoPlay(boolean isAutoPlay);

    void setBuffering(boolean isBuffering);

    void setCommand(@NonNull LiveLatencyMode command);

    void setCompleted(boolean isCompleted);

    void setDuration(long duration);

    void setFullscreenMode(boolean isFullscreen);

    void setHidden(boolean isHidden);

    void setPlayerState(@NonNull PrismPlayerApi.PlayerState state);

    void setPlaying(boolean isPlaying);

    void setReady(boolean isReady);

    /**
     * Null is accepted, and getSizeRange then returns null.
     */
    void setSizeRange(@Nullable Pair<Integer, Integer> sizeRange);

    void setStandby(boolean isStandby);

    void setVisible(boolean isVisible);

    /** The page is the pager's selected one and its viewer runs. */
    void setActivated(boolean isActivated);

    /** The player's broadcast plays at its own pace (a live). */
    void setFixedSpeed(boolean isFixedSpeed);

    /** The broadcast is loaded on the page's player. */
    void setBroadcast(boolean isBroadcast);

    /** The page's player may be sought. */
    void setSeekable(boolean isSeekable);
}
