/*
 * A full-screen web view that reports page events to one optional `WebViewCallback`. Page start
 * and finish drive the loading state, the back/next availability and the finished URL.
 * Window-close requests and SSL errors are passed on to the same callback. The navigation methods
 * check history before moving. `handleBackPressed` tries history first, then closing, but closing
 * only applies once `setClosable(true)` has been called.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webview

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 전체 화면 웹뷰: 이전/다음 페이지 이동과 새로고침을 하고, 페이지 상태를 [WebViewCallback]에 알린다.
 * 뒤로 갈 페이지가 없을 때 닫을 수 있으면(closable) 뒤로 가기가 웹뷰를 닫는다.
 */
class CommonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : BaseWebView(context, attrs) {

    /**
     * This is optional: while it is null every event is dropped and SSL errors are cancelled.
     */
    private var callback: WebViewCallback? = null
    /**
     * Only `handleBackPressed` reads this; it is false until `setClosable` changes it.
     */
    private var closable: Boolean = false

    init {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                callback?.onLoadingChanged(true)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                callback?.onLoadingChanged(false)
                // History is read when a page finishes, so the back and next states match the page
                // just loaded; `onPageFinished` gets an empty string for a null URL.
                callback?.onCanGoBackChanged(canGoBack())
                callback?.onNextPageEnabledChanged(canGoForward())
                callback?.onPageFinished(view, url.orEmpty())
            }

            // Without a callback the error is cancelled; otherwise the callback gets the handler
            // and decides. The URL passed is the error's URL, else the view's current URL, else an
            // empty string.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                val listener = callback
                if (listener == null) {
                    handler.cancel()
                } else {
                    listener.onReceivedSslError(error?.url ?: url.orEmpty(), handler)
                }
            }
        }
        webChromeClient = object : WebChromeClient() {
            // A page closing its own window is reported through the same `onClose` that
            // `handleBackPressed` uses.
            override fun onCloseWindow(window: WebView?) {
                callback?.onClose()
            }
        }
    }

    fun setWebViewCallback(callback: WebViewCallback?) {
        this.callback = callback
    }

    fun setClosable(closable: Boolean) {
        this.closable = closable
    }

    fun loadPage(url: String) {
        loadUrl(url)
    }

    fun goPrevPage() {
        // Both `goPrevPage` and `goNextPage` do nothing when there is no history in that
        // direction.
        if (canGoBack()) goBack()
    }

    fun goNextPage() {
        if (canGoForward()) goForward()
    }

    fun refresh() {
        reload()
    }

    /**
     * @return 뒤로 가기를 웹뷰가 처리했으면 true
     */
    fun handleBackPressed(): Boolean {
        // With history, back navigates and returns true. With no history and `closable` true,
        // `onClose` is called and true is returned. With neither, it returns false so the caller
        // handles back.
        if (canGoBack()) {
            goBack()
            return true
        }
        if (closable) {
            callback?.onClose()
            return true
        }
        return false
    }
}
