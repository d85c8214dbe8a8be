package app.live.viewer;

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.BaseLiveViewerActions;

/**
 * Combines store reads, viewer actions and a fullscreen toggle.
 */
public interface LiveInfoObserver extends DataStore, BaseLiveViewerActions {
    void setFullscreen(boolean fullscreen);

    /** Opens or closes the replay's highlight index (the enabled stream). */
    void setEnabled(boolean enabled);
}
