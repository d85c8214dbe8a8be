package app.live.viewer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerActions;

import fenviria.viewer.liveinfo.LiveInfoResult;

import app.live.replay.CalreDexReplayExtraResult;

/**
 * Cart and live info may be null; each setter stores its value and tells the listeners.
 */
public interface ViewerStateProvider extends DataStore, BaseLiveViewerActions {
    void setCart(@Nullable CalreDexReplayExtraResult cart);

    void setLiveInfo(@Nullable LiveInfoResult liveInfo);

    void setLoading3(boolean loading);

    void setOverlay(boolean overlay);

    @NonNull
    LiveData<Boolean> getLoading();

    @NonNull
    LiveData<Boolean> getBlind();

    @NonNull
    LiveData<Boolean> getOverlay();
}
