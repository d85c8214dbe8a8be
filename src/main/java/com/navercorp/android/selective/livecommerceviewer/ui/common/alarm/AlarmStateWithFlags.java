/*
 * Keeps the AlarmState contract but repeats the enabled and product getters, both nullable, and
 * offers static fallbacks that return null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm;

import androidx.lifecycle.LiveData;

import app.live.replay.CalreDexReplayExtraResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface AlarmStateWithFlags extends AlarmState {
    @Override
    @Nullable
    LiveData<Boolean> getEnabledLive();

    @Override
    @Nullable
    LiveData<CalreDexReplayExtraResult> getProductLive();

    /**
     * Both fallbacks ignore their argument and return null, matching the nullable getters above.
     */
    final class AlarmStateWithFlagsDefaults {
        @Nullable
        public static LiveData<Boolean> getPlayingLiveDefault(@NonNull AlarmStateWithFlags alarmStateWithFlags) {
            return null;
        }

        @Nullable
        public static LiveData<CalreDexReplayExtraResult> getProductLiveDefault(@NonNull AlarmStateWithFlags alarmStateWithFlags) {
            return null;
        }
    }
}
