/*
 * Sends every URL the WebView tries to load to the modal web view's host as a new window, and
 * always cancels loading it in place.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.webkit.WebView
import android.webkit.WebViewClient
import logging.Logger

class NewWindowUrlClient(private val modalWebView: CalreDexViewerModalWebView): WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        Logger.log(CalreDexViewerModalWebView.tag(), "CalreDexViewerModalWebView > WebChromeClient > onCreateWindow > shouldOverrideUrlLoading >  \nopen new Window > url=${url}" +
                    ", \nuserAgent=${modalWebView.currentWebView?.settings?.userAgentString}")
        url?.let { url ->

            if (url.contains("nidlogin.login")) {
                modalWebView.modalWebViewHost()?.onNidLoginDetected()
            }

            modalWebView.modalWebViewHost()?.openNewWindow(url)
        }
        return true
    }

}
