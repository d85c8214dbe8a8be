/*
 * Exposes non-null LiveData for lounge info and refresh state, plus setToken, which takes a
 * non-null token string.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.lounge;

import androidx.lifecycle.LiveData;

import com.navercorp.android.selective.livecommerceviewer.data.common.model.Lounge;

import androidx.annotation.NonNull;

public interface LoungeObserver {
    @NonNull
    LiveData<Lounge> getLoungeInfoLive();

    @NonNull
    LiveData<Boolean> getRefreshingLive();

    void setToken(@NonNull String token);
}
