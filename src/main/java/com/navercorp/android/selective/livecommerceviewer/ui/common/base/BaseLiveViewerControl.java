/*
 * Extends BaseLiveViewerState with a single setter that switches playback on or off.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.base;

public interface BaseLiveViewerControl extends BaseLiveViewerState {
    void setPlaybackEnabled(boolean z);
}
