package app.live.viewer;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function0;

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerControl;

import kotlin.Unit;

/**
 * Store plus viewer control; the banner-dismiss callback may be null.
 */
public interface CartObserver extends DataStore, BaseLiveViewerControl {
    void setOnBannerDismiss(@Nullable Function0<Unit> callback);

    void setMuted(boolean muted);
}
