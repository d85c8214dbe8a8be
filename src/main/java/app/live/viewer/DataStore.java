package app.live.viewer;

import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState;

import androidx.annotation.NonNull;

import fenviria.viewer.liveinfo.LiveInfoResult;

import app.live.replay.CalreDexReplayExtraResult;

/**
 * Read side shared by the observers in this package; every getter returns a non-null LiveData,
 * which may not hold a value yet.
 */
public interface DataStore extends BaseLiveViewerState {
    @NonNull
    LiveData<BroadcastState> getUserInfo();

    @NonNull
    LiveData<Boolean> isLive();

    @NonNull
    LiveData<Boolean> isEnabled();

    @NonNull
    LiveData<CalreDexReplayExtraResult> getCouponInfo();

    @NonNull
    LiveData<LiveInfoResult> getPlayerEvent();

    @NonNull
    LiveData<Boolean> isVisible();
}
