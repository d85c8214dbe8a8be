/*
 * Defines the lounge view model contract: LiveData streams for alarm info, enabled, muted, clip
 * status, hidden, loading and ready, a suspending requestLounge call, plain getters for a
 * timestamp, names and an androidx ViewModel, and commands for channel-open events, messages and
 * modal web views. The four nullable streams may be absent, so observers must check them, while
 * hidden, loading and ready are declared non-null.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.ChannelOpenRequest;
import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge;
import com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview.ModalWebViewRequestInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.coroutines.Continuation;

import shortclip.ClipStatus;

public interface LoungeViewModel {
    void handleEvent(@NonNull ChannelOpenRequest event);

    @Nullable
    LiveData<BroadcastState> getAlarmInfoLive();

    @Nullable
    LiveData<Boolean> getEnabledLive();

    @Nullable
    LiveData<Boolean> getMutedLive();

    @Nullable
    LiveData<ClipStatus> getLoungeLive();

    @NonNull
    LiveData<Boolean> getHiddenLive();

    @NonNull
    LiveData<Boolean> getLoadingLive();

    @NonNull
    LiveData<Boolean> getReadyLive();

    /**
     * Suspending call: returns either the Lounge or Kotlin's suspension marker, resuming the
     * continuation later in the second case.
     */
    @Nullable
    Object requestLounge(long j, @NonNull Continuation<? super Lounge> continuation);

    long getTimestamp();

    @NonNull
    ViewModel getViewLifecycle();

    @NonNull
    String getLoungeName();

    @NonNull
    String getTitle();

    void showMessage(@NonNull String message);

    void showWebView(@NonNull ModalWebViewRequestInfo modalWebViewRequestInfo);
}
