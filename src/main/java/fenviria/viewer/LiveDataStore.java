package fenviria.viewer;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function0;

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerControl;

import kotlin.Unit;

/**
 * Store plus viewer control; the banner action may be null (no banner).
 */
public interface LiveDataStore extends ChatDataStoreOwner, BaseLiveViewerControl {
    void setBannerAction(@Nullable Function0<Unit> action);

    void setVisible(boolean visible);

    void setMuted(boolean muted);

    /** A pop-up layer comes: what lies over the viewer (the chat's input) closes. */
    void dismissOverlays();
}
