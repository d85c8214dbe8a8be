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
    LiveData<LiveInfoResult> getLiveInfo();

    /** The live info, under the name the replay view models read it by. */
    @NonNull
    default LiveData<LiveInfoResult> getBroadcastLiveData() {
        return getLiveInfo();
    }

    /** The broadcast's state, BLIND for a blinded broadcast whatever its own status. */
    @NonNull
    LiveData<BroadcastState> getBroadcastState();

    @NonNull
    default LiveData<BroadcastState> getAlarmInfoLive() {
        return getBroadcastState();
    }

    /** The replay's extras (products, notices, counts). */
    @NonNull
    LiveData<CalreDexReplayExtraResult> getProductLive();

    @NonNull
    LiveData<Boolean> getEnabledLive();

    @NonNull
    LiveData<Boolean> getAgreementAcceptedLive();

    @NonNull
    LiveData<Boolean> getPlaybackFlagLive();

    /**
     * The replay page's own screen state, read by its view models. Page selection, landscape and
     * PiP are the base state's ready, hidden and sound-on streams.
     */
    @NonNull
    LiveData<Boolean> getPopupShowing();

    @NonNull
    LiveData<Boolean> getErrorVisible();

    @NonNull
    LiveData<Boolean> getBottomSheetShowing();

    @NonNull
    LiveData<Boolean> getChatInputShowing();

    @NonNull
    LiveData<Boolean> getModalWebViewShowing();

    @NonNull
    LiveData<Boolean> getKeyboardShowing();

    @NonNull
    LiveData<Boolean> getMinimized();

    @NonNull
    LiveData<Boolean> getSwipeGuideShowing();

    @NonNull
    LiveData<Boolean> getClearMode();

    @NonNull
    LiveData<Boolean> getPlayerVisible();

    @NonNull
    LiveData<Boolean> getPlayerError();

    @NonNull
    LiveData<Boolean> getLandscapeVideo();

    @NonNull
    LiveData<Boolean> getSpaceBottomNeeded();
}
