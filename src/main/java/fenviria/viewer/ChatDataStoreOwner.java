package fenviria.viewer;

import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse;
import com.navercorp.android.selective.livecommerceviewer.data.live.model.LiveSessionInfo;
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fenviria.viewer.liveinfo.LiveInfoResult;

import shopping.live.result.CalreDexExtraResult;

import app.live.session.CalreDexViewerSessionIoNoticeResult;

/**
 * Read side of the live page's data store, which the live view models share: each LiveData may
 * not hold a value yet.
 */
public interface ChatDataStoreOwner extends BaseLiveViewerState {
    @NonNull
    LiveData<LiveInfoResult> getLiveInfoData();

    /** The broadcast's state as the page shows it (BLIND for a blinded broadcast). */
    @NonNull
    LiveData<BroadcastState> getBroadcastStateData();

    @Nullable
    default BroadcastState getBroadcastState() {
        return getBroadcastStateData().getValue();
    }

    /** The session of the live this page shows. */
    @NonNull
    default LiveSessionInfo getLiveSessionInfo() {
        return new LiveSessionInfo(getRequestInfo().getLiveId());
    }

    /** Whether the live's time-machine finish view shows; null while the page has none. */
    @Nullable
    default LiveData<Boolean> getIsLiveTimeMachineFinishViewVisible() {
        return null;
    }

    /** The state shown before the latest change. */
    @Nullable
    BroadcastState getPreviousStatus();

    @NonNull
    LiveData<PromotionResponse> getPromotionData();

    /** The chat notice and the fixed notice of the live session. */
    @NonNull
    LiveData<CalreDexViewerSessionIoNoticeResult> getNoticeData();

    @NonNull
    LiveData<CalreDexViewerSessionIoNoticeResult> getNoticeResultData();

    /** The live's extras, merged from every extras answer. */
    @NonNull
    LiveData<CalreDexExtraResult> getExtraResultData();

    @NonNull
    LiveData<Boolean> getPlayingData();

    @NonNull
    LiveData<Boolean> getBannerVisibleData();

    @NonNull
    LiveData<Boolean> getEnabledData();

    @NonNull
    LiveData<Boolean> getClosedData();

    @NonNull
    LiveData<Boolean> getLoading();

    @NonNull
    LiveData<Boolean> getMuted();

    @NonNull
    LiveData<Boolean> getPaused();

    @NonNull
    LiveData<Boolean> getRecording();

    /** When the latest session event happened, if any. */
    @Nullable
    Long getLastEventTime();

    void setLastEventTime(@Nullable Long time);
}
