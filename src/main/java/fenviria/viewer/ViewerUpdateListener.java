package fenviria.viewer;

import androidx.annotation.Nullable;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerActions;

import fenviria.viewer.liveinfo.LiveInfoResult;

import shopping.live.result.LiveRequestParams;
import shopping.live.result.CalreDexExtraResult;

/**
 * Store reads combined with viewer actions and the setters below.
 */
public interface ViewerUpdateListener extends ChatDataStoreOwner, BaseLiveViewerActions {
    void setConnected(boolean connected);

    /**
     * Every object argument may be null; time is a boxed Long so it can be absent.
     */
    void showProduct(@Nullable CalreDexExtraResult product, @Nullable LiveRequestParams liveState, boolean scroll, @Nullable Long time);

    void setUserInfo(@Nullable BroadcastState user);

    void setHostInfo(@Nullable BroadcastState host);

    void setFullscreen(boolean fullscreen);

    void showEvent(@Nullable LiveInfoResult event);

    void setPlaying(boolean playing);
}
