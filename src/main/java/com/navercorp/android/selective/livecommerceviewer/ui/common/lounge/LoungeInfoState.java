/*
 * Narrows LoungeViewModel by repeating its alarm info, enabled and muted getters, each nullable,
 * so an implementation may expose none of these streams.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge;

import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LoungeInfoState extends LoungeViewModel {
    @Override
    @Nullable
    LiveData<BroadcastState> getAlarmInfoLive();

    @Override
    @Nullable
    LiveData<Boolean> getEnabledLive();

    @Override
    @Nullable
    LiveData<Boolean> getMutedLive();

    /**
     * Three static fallbacks each return null whatever instance they get; the two Boolean ones
     * share a return type, so only their names tell them apart.
     */
    final class LoungeInfoStateDefaults {
        @Nullable
        public static LiveData<Boolean> getMutedLiveStateDefault(@NonNull LoungeInfoState loungeInfoState) {
            return null;
        }

        @Nullable
        public static LiveData<BroadcastState> getInfoLiveDefault(@NonNull LoungeInfoState loungeInfoState) {
            return null;
        }

        @Nullable
        public static LiveData<Boolean> getJoinedLiveStateDefault(@NonNull LoungeInfoState loungeInfoState) {
            return null;
        }
    }
}
