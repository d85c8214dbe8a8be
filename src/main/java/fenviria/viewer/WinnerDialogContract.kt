/*
 * Declares the callbacks a winner dialog host can receive on top of LiveViewerListener: dismissal,
 * messages, loading and progress, visibility, cancelability, button state, and showing items,
 * products, results or winner requests. Every method has an empty default body, so an implementer
 * overrides only the calls it handles and the rest do nothing.
 */
package fenviria.viewer

import com.navercorp.android.selective.livecommerceviewer.data.common.model.PromotionResponse
import com.navercorp.android.selective.livecommerceviewer.ui.common.base.LiveViewerListener
import fenviria.viewer.liveinfo.LiveInfoResult
import shopping.live.result.LiveRequestParams
import shopping.live.result.RequestParamsType
import shopping.live.result.CalreDexExtraResult

interface WinnerDialogContract : LiveViewerListener {

    fun dismissDialog() {}

    fun showMessage(value: String) {}

    fun hideProgress() {}

    fun setLoading(loading: Boolean) {}

    fun setOnClose(onClose: (() -> Unit)?) {}

    /**
     * Takes the sealed dialog data, so the receiver can use its layoutId and call bind on it.
     */
    fun showItem(value: CalreDexViewerAnimDialogData) {}

    fun setVisible(isVisible: Boolean) {}
    fun setCancelable(cancelable: Boolean) {}

    fun setRequestType(requestParamsType: RequestParamsType) {}
    fun setOnLoungeRegistered(doOnLoungeRegistered: () -> Unit) {}

    fun setButtonEnabled(enabled: Boolean) {}

    fun showProduct(value: PromotionResponse) {}

    fun showResult(
        value: LiveInfoResult,
        isRequest: Boolean
    ) {
    }

    /**
     * The default does nothing, so any looping or delay behaviour exists only in an
     * implementation.
     */
    fun requestWinners(
        value: CalreDexExtraResult,
        requestParams: LiveRequestParams,
        loop: Boolean,
        delay: Long?
    ) {}
}
