/*
 * Adds to the read-only ChatDataStoreOwner setters for product extras, live info, view type,
 * playing, loading and promotion status. It also takes in the base viewer actions and controller
 * contracts.
 */
package fenviria.viewer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse;
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerActions;
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerController;

import fenviria.viewer.liveinfo.LiveInfoResult;

import shopping.live.result.LiveRequestParams;
import shopping.live.result.CalreDexExtraResult;

/**
 * What the live's API and session answers write into the store.
 */
public interface ViewerUpdateListener extends ChatDataStoreOwner, BaseLiveViewerActions, BaseLiveViewerController {
    /**
     * Takes the extras with their request parameters, a force flag and an event time. Every
     * argument except force may be null.
     */
    void updateProduct(@Nullable CalreDexExtraResult info, @Nullable LiveRequestParams requestParams, boolean force, @Nullable Long eventTime);

    void setLiveInfo(@Nullable LiveInfoResult info);

    void setViewType(@Nullable BroadcastState viewType);

    void applyViewType(@Nullable BroadcastState viewType);

    void setPlaying2(boolean playing);

    void setLoading2(boolean loading);

    /**
     * Its signature matches ViewerStatusListener.setStatus, so a class that implements both needs
     * only one method.
     */
    void setStatus(@NonNull PromotionResponse status);
}
