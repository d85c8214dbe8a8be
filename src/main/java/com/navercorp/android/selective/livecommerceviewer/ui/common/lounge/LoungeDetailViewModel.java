/*
 * Narrows LoungeViewModel for a detail view by redeclaring the lounge ClipStatus and muted getters
 * as nullable, with static fallbacks that return null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import shortclip.ClipStatus;

public interface LoungeDetailViewModel extends LoungeViewModel {
    @Override
    @Nullable
    LiveData<ClipStatus> getLoungeLive();

    @Override
    @Nullable
    LiveData<Boolean> getMutedLive();

    /**
     * Both fallbacks ignore the instance passed in and return null.
     */
    final class LoungeDetailViewModelDefaults {
        @Nullable
        public static LiveData<Boolean> getVisibleLiveDefault(@NonNull LoungeDetailViewModel loungeDetailViewModel) {
            return null;
        }

        @Nullable
        public static LiveData<ClipStatus> getDetailLiveDefault(@NonNull LoungeDetailViewModel loungeDetailViewModel) {
            return null;
        }
    }
}
