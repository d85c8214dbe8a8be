package fenviria.viewer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

/**
 * Playback flags of the live page.
 */
public interface ViewerPlaybackListener extends ChatDataStoreOwner {
    void setPaused(boolean paused);

    void setRecording(boolean recording);

    void setMuted2(boolean muted);

    /** True while the page shows the broadcast itself, not an ad. */
    @NonNull
    LiveData<Boolean> getAdStateLiveData();

    /** True while the live plays at its live edge, not shifted back in the time machine. */
    @NonNull
    LiveData<Boolean> getTimeMachineLiveData();

    /** True once the time machine's end view has been shown. */
    @NonNull
    LiveData<Boolean> getTimeMachineFinishViewShownLiveData();

    /** Whether the live's finish view shows; view models add the sources it depends on. */
    @NonNull
    LiveData<Boolean> getFinishStateLiveData();

    void setFinishViewVisible(boolean visible);

    /** The live that the broadcast group goes on with, if any. */
    void setNextBroadcastId(@Nullable Long nextBroadcastId);
}
