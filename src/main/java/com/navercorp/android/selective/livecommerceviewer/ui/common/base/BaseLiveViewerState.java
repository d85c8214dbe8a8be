/*
 * Defines the observable state of a live viewer page: mostly non-null LiveData Boolean streams for
 * playback, loading, visibility, errors and page activation, alongside synchronous snapshots such
 * as current time, duration, player state, size range and request info. It also deals in child
 * listeners: addChildState takes a LiveViewerListener and getCommentStates returns a list of that
 * type. Among its getters only getSizeRange may return null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base;

import androidx.lifecycle.LiveData;

import com.naver.prismplayer.player.PrismPlayerApi;
import com.naver.prismplayer.player.LiveLatencyMode;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Pair;

import config.ConfigurationResponse;

public interface BaseLiveViewerState {
    /**
     * Accepts a non-null LiveViewerListener, the same element type getCommentStates lists.
     */
    void addChildState(@NonNull LiveViewerListener liveViewerListener);

    /**
     * Returns a plain long snapshot rather than LiveData, so callers must ask again to see a newer
     * value.
     */
    long getCurrentTime();

    @NonNull
    LiveData<Boolean> getFullscreenLive();

    @NonNull
    LiveData<UserResult> getLiveInfoLive();

    @NonNull
    LiveData<Boolean> getLoadingLive();

    @NonNull
    PrismPlayerApi.PlayerState getPlayerState();

    @NonNull
    LiveData<ConfigurationResponse> getPlayerConfigLive();

    @NonNull
    LiveData<Boolean> getSoundOnLive();

    boolean isLive();

    void reset();

    @NonNull
    LiveData<Boolean> getPlayingLive();

    @NonNull
    LiveData<Boolean> getStandbyLive();

    @NonNull
    LiveData<Boolean> getControlsLive();

    @NonNull
    LiveData<Boolean> getReadyLive();

    @NonNull
    CalreDexViewerRequestInfo getRequestInfo();

    long getDuration();

    @NonNull
    LiveData<Boolean> getLiveStateLive();

    @NonNull
    LiveData<Boolean> getTransitionLive();

    @NonNull
    LiveData<Boolean> getVisibleLive();

    @NonNull
    LiveData<Boolean> getErrorLive();

    @NonNull
    LiveData<Boolean> getBufferingLive();

    @NonNull
    LiveData<Boolean> getHiddenLive();

    @NonNull
    List<LiveViewerListener> getCommentStates();

    @NonNull
    LiveData<Boolean> getActiveLive();

    @NonNull
    LiveData<LiveLatencyMode> getCommandLive();

    @NonNull
    LiveData<PrismPlayerApi.PlayerState> getPlayerStateLive();

    /**
     * Nullable pair of integers; no meaning is fixed here for either element, so callers must
     * check for null before unpacking.
     */
    @Nullable
    Pair<Integer, Integer> getSizeRange();

    @NonNull
    LiveData<Boolean> getCompletedLive();

    /** The page is the pager's selected one and its viewer runs. */
    @NonNull
    LiveData<Boolean> getActivatedLive();

    /** The playback speed is fixed (a live broadcast plays at its own pace). */
    @NonNull
    LiveData<Boolean> getFixedSpeedLive();

    @NonNull
    LiveData<Boolean> getBroadcastLive();

    @NonNull
    LiveData<Boolean> getSeekableLive();
}
