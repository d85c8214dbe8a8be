/*
 * Extends LiveViewerListener with change callbacks and a retry-action setter; each has an empty
 * default body, so an implementer overrides only the ones it needs.
 */
package app.live.viewer

import com.navercorp.android.selective.livecommerceviewer.ui.common.base.LiveViewerListener
import fenviria.viewer.liveinfo.LiveInfoResult
import app.live.replay.CalreDexReplayExtraResult

interface ViewerStateListener : LiveViewerListener {
    fun onLiveInfoChanged(value: LiveInfoResult) {}
    fun onCartChanged(value: CalreDexReplayExtraResult) {}
    fun onLoadingChanged3(value: Boolean) {}
    fun onBlindChanged(value: Boolean) {}
    /** The video is landscape, so the page may turn to landscape. */
    fun onLandscapePossibleChanged(value: Boolean) {}
    /**
     * ViewerViewModel.setOnBannerDismiss forwards its action here, null included.
     */
    fun setRetryAction(action: (() -> Unit)?) {}
}
