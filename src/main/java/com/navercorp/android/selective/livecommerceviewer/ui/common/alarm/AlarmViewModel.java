/*
 * Describes the alarm-side view model contract: suspending calls that fetch channel subscription
 * info, fetch settings, subscribe and unsubscribe, plus getters for the current request, page,
 * channel and alarm state, and commands that forward toasts, events and web views. The suspending
 * members take a Kotlin Continuation as the last parameter and return Object, which by Kotlin's
 * convention is either the result or a suspension marker. A nested holder supplies static
 * fallbacks, including the default-argument bridge for getChannelId.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.alarm;

import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerAlarmAlertInfo;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerSubscribeResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.AlarmSettingResult;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ToastMessage;
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.CalreDexBaseViewModel;
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface AlarmViewModel {
    void applyCommand(@NonNull ToastMessage command);

    /**
     * Suspends until the subscribe result for channelId is ready; Java callers pass a Continuation
     * that receives the CalreDexViewerSubscribeResult.
     */
    Object fetchInfo(long channelId, @NonNull Continuation<? super CalreDexViewerSubscribeResult> continuation);

    @Nullable
    Object fetchSettings(boolean nightPushAccepted, @NonNull Continuation<? super AlarmSettingResult> continuation);

    @NonNull
    LiveData<Boolean> getAlarmEnabledLive();

    @Nullable
    CalreDexViewerAlarmAlertInfo getChannelAlarmDialogInfo();

    @Nullable
    String getC2c();

    @NonNull
    CalreDexViewerRequestInfo getRequestInfo();

    @NonNull
    CalreDexBaseViewModel getViewModel();

    /** The key of the viewer session that the alarm toasts belong to. */
    @Nullable
    String getSessionKey();

    @Nullable
    Long getChannelId(boolean z);

    @Nullable
    Long getPageIndex();

    @Nullable
    String getReferrer();

    void handleEvent(@NonNull ChannelOpenRequest event);

    boolean isAlarmOn();

    void setVisible(boolean isVisible);

    void setMuted(boolean isFromCouponModal);

    void setAlarmEnabled(boolean isEnabled);

    /**
     * firstId and secondId may be null; the continuation resumes with Unit, so the call yields no
     * value, only completion or an exception.
     */
    @Nullable
    Object requestUnsubscribe(long channelId, @Nullable Long firstId, @Nullable Long secondId, @NonNull Continuation<? super Unit> continuation);

    @Nullable
    Object subscribeAlarm(long channelId, @Nullable Long firstId, @Nullable Long secondId, boolean nightPushAccepted, boolean smartNotificationAccepted, @NonNull Continuation<? super Unit> continuation);

    void showWebView(@NonNull ModalWebViewRequestInfo modalWebViewRequestInfo);

    final class AlarmViewModelDefaults {
        @Nullable
        public static Long getPageIndexDefault(@NonNull AlarmViewModel alarmViewModel) {
            return null;
        }

        // Default-argument bridge: bit 0 of the mask means z was omitted
        public static Long getChannelId$default(AlarmViewModel alarmViewModel, boolean z, int i, Object obj) {
            // A non-null marker means a super call with default arguments, which the bridge
            // rejects by throwing.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getChannelId");
            } else if ((i & 1) != 0) {
                z = false;
            }
            return alarmViewModel.getChannelId(z);
        }

        /**
         * Returns null at once and ignores both the flag and the continuation.
         */
        @Nullable
        public static Object fetchSettingsDefault(@NonNull AlarmViewModel alarmViewModel, boolean isStatus, @NonNull Continuation<? super AlarmSettingResult> continuation) {
            return null;
        }

        public static void setVisibleDefault(@NonNull AlarmViewModel alarmViewModel, boolean isStatus) {}
    }
}
