package fenviria.viewer;

import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function0;

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerControl;

import kotlin.Unit;

/**
 * Store that is also a viewer control; the retry callback may be null.
 */
public interface LiveDataStore extends ChatDataStoreOwner, BaseLiveViewerControl {
    void setOnRetry(@Nullable Function0<Unit> onRetry);

    void setVisible(boolean visible);

}
