/*
 * Lets a store listener receive product, playback, lounge, live-info, promotion-status, message,
 * background and notice updates. Because every method has a body, adding a callback here does not
 * break existing implementers, and each implementer overrides only the events it needs.
 */
package fenviria.viewer

import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.LiveViewerListener
import fenviria.viewer.liveinfo.LiveInfoResult
import shopping.live.result.CalreDexExtraResult
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType

/**
 * A listener of the live page's data store (ViewerViewModel): the store calls these on each of its
 * listeners that implements this. Every callback has an empty default.
 */
interface ViewerEventReceiver : LiveViewerListener {
    fun onProductInfoUpdated(info: CalreDexExtraResult, requestParams: LiveRequestParams, force: Boolean, eventTime: Long?) {}
    fun onPlayingChanged(value: Boolean) {}
    fun onRequestParamsRequested(requestParamsType: RequestParamsType) {}
    /**
     * The receiver is handed a function rather than a result, and decides itself whether and when
     * to run it.
     */
    fun onLoungeCallbackRegistered(doOnLoungeRegistered: () -> Unit) {}
    fun onLoungeJoinRequested() {}
    fun onLoungeVisibilityChanged(value: Boolean) {}
    fun onLiveInfoChanged(info: LiveInfoResult, isFirstLiveInfo: Boolean) {}
    fun release() {}
    fun onStatusChanged(value: PromotionResponse) {}
    fun onMessageReceived(message: String) {}
    fun onCallbackChanged(callback: (() -> Unit)?) {}
    fun onViewerResumed() {}
    fun onBackgroundChanged(value: Boolean) {}
    fun onNoticeReceived(value: CalreDexViewerAnimDialogData) {}
    fun onLayerShown(isShown: Boolean) {}
}
