/*
 * A FrameLayout around one web view that is set up for script and multiple windows, and that feeds
 * a modal's state. When a page starts, a loading action goes to the view model. When it finishes,
 * the action of the first plugin matching the URL goes to the view model, and the callback also
 * hears of both. Main-frame errors go to the view model. New windows open either in a dialog or
 * through a URL client. The host, callback and view model are set after construction and may stay
 * null, in which case those reports are skipped.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.live.api.CalreDexWebApi
import calredex.webplugin.BridgeWebPlugin
import calredex.webplugin.CartWebPlugin
import calredex.webplugin.ChannelHomeWebPlugin
import calredex.webplugin.EtcWebPlugin
import calredex.webplugin.LoginWebPlugin
import calredex.webplugin.PluginAction
import calredex.webplugin.PurchaseWebPlugin
import calredex.webplugin.ShoppingWebPlugin
import calredex.webplugin.StoreWebPlugin
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.BaseWebView
import com.navercorp.android.selective.livecommerceviewer.ui.common.webview.WebViewCallback
import resources.R

/**
 * 모달 안의 웹뷰 컨테이너. 페이지가 여는 새 창은 다이얼로그 창이면 다이얼로그 안에서 열고,
 * 그 밖의 창은 주소를 [ModalWebViewHost]로 넘긴다.
 */
class CalreDexViewerModalWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val webView: BaseWebView = BaseWebView(context).apply { id = R.id.web_view }
    private var host: ModalWebViewHost? = null
    private var callback: WebViewCallback? = null
    /**
     * Until setViewModel is called, the header actions of the pages shown are dropped.
     */
    private var viewModel: ModalWebViewModel? = null

    /** The web plugins a page goes through, in order; the last takes any page. */
    private val plugins = listOf(
        PurchaseWebPlugin(), CartWebPlugin(), BridgeWebPlugin(), ChannelHomeWebPlugin(),
        LoginWebPlugin(), ShoppingWebPlugin(), StoreWebPlugin(), EtcWebPlugin()
    )

    /** The page shown in the modal. */
    val currentWebView: WebView? get() = webView

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Both window settings are needed for a page's window.open to reach onCreateWindow.
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        // A page's script hands the viewer its data (an accepted agreement, a message) through the viewer's web API.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(CalreDexWebApi(), CalreDexWebApi.interfaceName)
        webView.webViewClient = PageClient()
        webView.webChromeClient = WindowChromeClient()
    }

    fun modalWebViewHost(): ModalWebViewHost? = host

    fun setModalParentFragment(host: ModalWebViewHost?) {
        this.host = host
    }

    fun setWebViewCallback(callback: WebViewCallback?) {
        this.callback = callback
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    fun reload() = webView.reload()

    /**
     * Same as reload: both names go to the web view's own reload.
     */
    fun refresh() = webView.reload()

    /** The modal's state: each page shown goes through the web plugins, whose action sets its header. */
    internal fun setViewModel(viewModel: ModalWebViewModel) {
        this.viewModel = viewModel
    }

    private inner class PageClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            callback?.onLoadingChanged(true)
            // Loading is reported before any plugin is asked, so the header shows a loading state
            // while the page is fetched.
            viewModel?.applyWebModalInfo(PluginAction.Loading())
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // first has no fallback, so it depends on the last plugin matching every URL. matches
            // sees a null url as null, while resolve gets an empty string in its place.
            viewModel?.applyWebModalInfo(plugins.first { it.matches(url) }.resolve(view?.title, url.orEmpty(), false))
            callback?.onLoadingChanged(false)
            callback?.onCanGoBackChanged(view?.canGoBack() == true)
            callback?.onPageFinished(view, url.orEmpty())
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // A failed sub-resource, such as one image, is ignored; only a failed main page moves
            // the modal to its failed state.
            if (request?.isForMainFrame != true) return
            viewModel?.applyWebModalInfo(PluginAction.Failed())
            viewModel?.showError(error?.description?.toString().orEmpty())
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            VisitedHistoryLogger(view, url, this@CalreDexViewerModalWebView).invoke()
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            val listener = callback
            if (listener == null) {
                // With no callback to ask, the SSL error is cancelled, which stops the load.
                handler.cancel()
            } else {
                // The error's own URL comes first, then the web view's current URL, then an empty
                // string when both are missing.
                listener.onReceivedSslError(error?.url ?: view?.url.orEmpty(), handler)
            }
        }
    }

    private inner class WindowChromeClient : WebChromeClient() {
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            // Without a transport there is nowhere to put a new window, so false tells the web
            // view that none was created.
            val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
            val window = WebView(context)
            if (isDialog) {
                val dialog = Dialog(context).apply { setContentView(window) }
                window.webViewClient = DialogWindowViewClient(isDialog, transport, resultMsg, this@CalreDexViewerModalWebView)
                window.webChromeClient = DialogCloseChromeClient(dialog)
                dialog.show()
            } else {
                window.webViewClient = NewWindowUrlClient(this@CalreDexViewerModalWebView)
            }
            // Handing the window over through the transport and sending the message lets the
            // opening page load into it; true confirms that a window was made.
            transport.webView = window
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView?) {
            // A window.close from the page reaches the callback as onClose, if a callback is set.
            callback?.onClose()
        }
    }

    companion object {
        private val TAG = CalreDexViewerModalWebView::class.java.simpleName

        fun tag(): String = TAG
    }
}
