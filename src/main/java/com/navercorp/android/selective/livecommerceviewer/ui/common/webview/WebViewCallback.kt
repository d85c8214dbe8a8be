/*
 * Events that `CommonWebView` sends out: loading, back and next availability, the finished URL,
 * close requests and SSL errors. Each method has an empty default body.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.webview

import android.webkit.SslErrorHandler
import android.webkit.WebView

/**
 * 웹뷰 상태 변화를 화면에 전달하는 콜백. 필요한 것만 구현한다.
 */
interface WebViewCallback {
    fun onLoadingChanged(isLoading: Boolean) {}

    fun onCanGoBackChanged(canGoBack: Boolean) {}

    fun onNextPageEnabledChanged(isEnabled: Boolean) {}

    fun onPageFinished(view: WebView?, url: String) {}

    fun onClose() {}

    fun onReceivedSslError(url: String, handler: SslErrorHandler) {}
}
