/*
 * Narrows LoungeViewModel by redeclaring the enabled and clip status getters as nullable, and
 * pairs them with static fallbacks that return null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import shortclip.ClipStatus;

public interface LoungeViewerState extends LoungeViewModel {
    @Override
    @Nullable
    LiveData<Boolean> getEnabledLive();

    @Override
    @Nullable
    LiveData<ClipStatus> getLoungeLive();

    /**
     * Each fallback ignores its argument and returns null, the ClipStatus one and the Boolean one
     * alike.
     */
    final class LoungeViewerStateDefaults {
        @Nullable
        public static LiveData<ClipStatus> getLoungeLiveDefault(@NonNull LoungeViewerState loungeViewerState) {
            return null;
        }

        @Nullable
        public static LiveData<Boolean> getJoinedLiveDefault(@NonNull LoungeViewerState loungeViewerState) {
            return null;
        }
    }
}
