/*
 * A callback that logs a page move inside the web modal with page title, URL and user agent.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.modalwebview

import android.webkit.WebView
import logging.Logger

internal class VisitedHistoryLogger(
    private val webView: WebView?,
    private val url: String?,
    private val modalWebView: CalreDexViewerModalWebView
) : () -> Unit {
    override fun invoke() {
        // Title and user agent are read at invoke time, not construction.
        Logger.log(
            CalreDexViewerModalWebView.tag(),
            "웹모달 내 페이지 이동 : doUpdateVisitedHistory : ${webView?.title}" +
                    ", url : $url, ${"\nuserAgent=${modalWebView.currentWebView?.settings?.userAgentString}"}"
        )
    }
}
