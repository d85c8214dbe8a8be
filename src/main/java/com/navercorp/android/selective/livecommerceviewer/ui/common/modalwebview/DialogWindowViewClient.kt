/*
 * Logs every URL load request with the dialog flag, transport, message and current user agent,
 * then loads that URL in the same WebView.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.os.Message
import android.webkit.WebView
import android.webkit.WebViewClient
import logging.Logger

class DialogWindowViewClient(
    private val isDialog: Boolean,
    private val transport: WebView.WebViewTransport,
    private val message: Message,
    private val modalWebView: CalreDexViewerModalWebView,
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: String?): Boolean {
        Logger.log(CalreDexViewerModalWebView.tag(), "onCreateWindowIfDialog() > webView.webViewClient > shouldOverrideUrlLoading() : \nisDialog=${isDialog}, \ntransport=${transport}, \nresultMsg=${message}" +
                    ", \nuserAgent=${modalWebView.currentWebView?.settings?.userAgentString}")
        // A null URL returns false so the WebView loads it itself, while a null view loads nothing
        // but still reports true.
        if (view != null) {
            view.loadUrl(request ?: return false)
        }
        return true
    }

}
