/*
 * Exposes the read side of an alarm component as LiveData streams plus one synchronous
 * isAlarmActive check. The annotations split the contract: alarm info, hidden, loading, ready and
 * finished are non-null, while enabled, status, muted, product and error may be null, so observers
 * have to test those before subscribing.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm;

import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;

import app.live.replay.CalreDexReplayExtraResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import shopping.live.result.CalreDexExtraResult;

public interface AlarmState {
    @Nullable
    LiveData<Boolean> getEnabledLive();

    @Nullable
    LiveData<CalreDexExtraResult> getStatusLive();

    @NonNull
    LiveData<BroadcastState> getAlarmInfoLive();

    @Nullable
    LiveData<Boolean> getMutedLive();

    @NonNull
    LiveData<Boolean> getHiddenLive();

    @NonNull
    LiveData<Boolean> getLoadingLive();

    @Nullable
    LiveData<CalreDexReplayExtraResult> getProductLive();

    @Nullable
    LiveData<Boolean> getErrorLive();

    boolean isAlarmActive();

    @NonNull
    LiveData<Boolean> getReadyLive();

    @NonNull
    LiveData<Boolean> getFinishedLive();
}
