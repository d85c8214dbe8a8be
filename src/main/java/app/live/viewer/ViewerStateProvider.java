package app.live.viewer;

import androidx.annotation.Nullable;

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerActions;

import fenviria.viewer.liveinfo.LiveInfoResult;

import app.live.replay.CalreDexReplayExtraResult;

/**
 * Coupon and event may be null; showEvent matches the ViewerUpdateListener signature.
 */
public interface ViewerStateProvider extends DataStore, BaseLiveViewerActions {
    void showCoupon(@Nullable CalreDexReplayExtraResult coupon);

    void showEvent(@Nullable LiveInfoResult event);

    void setPlaying(boolean playing);
}
