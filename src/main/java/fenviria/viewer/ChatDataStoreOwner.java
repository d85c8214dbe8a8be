package fenviria.viewer;

import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse;
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fenviria.viewer.liveinfo.LiveInfoResult;

import shopping.live.result.CalreDexExtraResult;

import app.live.session.CalreDexViewerSessionIoNoticeResult;

/**
 * Shared read side for the viewer listeners in this package. Only getLiveInfo and getLiveId may
 * return null. Every other getter returns a non-null LiveData, though that LiveData may not hold a
 * value yet.
 */
public interface ChatDataStoreOwner extends BaseLiveViewerState {
    @Nullable
    BroadcastState getLiveInfo();

    @NonNull
    LiveData<Boolean> isLive();

    /**
     * Boxed Long so that a missing id is null rather than a sentinel number.
     */
    @Nullable
    Long getLiveId();

    @NonNull
    LiveData<PromotionResponse> getProductInfo();

    @NonNull
    LiveData<CalreDexViewerSessionIoNoticeResult> getSessionNotice();

    @NonNull
    LiveData<Boolean> isFollowing();

    @NonNull
    LiveData<BroadcastState> getCurrentProduct();

    @NonNull
    LiveData<Boolean> isAvailable();

    @NonNull
    LiveData<Boolean> isLoading();

    @NonNull
    LiveData<Boolean> isMuted();

    @NonNull
    LiveData<CalreDexExtraResult> getStreamInfo();

    @NonNull
    LiveData<LiveInfoResult> getEventInfo();

    @NonNull
    LiveData<Boolean> isVisibleState();

    @NonNull
    LiveData<CalreDexViewerSessionIoNoticeResult> getCouponState();
}
