/*
 * Narrows AlarmState for a detail screen by redeclaring its error, muted and status LiveData
 * getters, all still nullable. It pairs them with static fallbacks in a nested holder class that
 * return null for any instance passed in, so an implementation can leave these streams absent.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm;

import androidx.lifecycle.LiveData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import shopping.live.result.CalreDexExtraResult;

public interface AlarmDetailState extends AlarmState {
    @Override
    @Nullable
    LiveData<Boolean> getErrorLive();

    @Override
    @Nullable
    LiveData<Boolean> getMutedLive();

    @Override
    @Nullable
    LiveData<CalreDexExtraResult> getStatusLive();

    final class AlarmDetailStateDefaults {
        @Nullable
        public static LiveData<CalreDexExtraResult> getStatusLiveDefault(@NonNull AlarmDetailState alarmDetailState) {
            return null;
        }

        @Nullable
        public static LiveData<Boolean> getErrorLiveDefault(@NonNull AlarmDetailState alarmDetailState) {
            return null;
        }

        @Nullable
        public static LiveData<Boolean> getMutedLiveDefault(@NonNull AlarmDetailState alarmDetailState) {
            return null;
        }
    }
}
