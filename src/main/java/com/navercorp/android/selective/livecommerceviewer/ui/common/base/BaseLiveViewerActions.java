/*
 * Adds setters for controls visibility, fullscreen, user info, loading, mute and player
 * configuration on top of the read-only BaseLiveViewerState, whose LiveData getters cover matching
 * fullscreen, info, loading and configuration values.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.UserResult;

import androidx.annotation.Nullable;

import config.ConfigurationResponse;

public interface BaseLiveViewerActions extends BaseLiveViewerState {
    void setControlsVisible(boolean z);

    void setFullscreen(boolean z);

    void setLiveInfo(@Nullable UserResult userResult);

    void setLoading(boolean z);

    void setMuted(boolean z);

    void setPlayerConfig(@Nullable ConfigurationResponse configurationResponse);
}
