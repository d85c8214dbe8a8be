/*
 * Readies the fragment, optionally waits, then hides the viewer and shows the requested web view,
 * in that order.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerWebViewRequestInfo
import kotlinx.coroutines.delay
import logging.Logger

/**
 * `showWebViewWithPip`에서 실행되는 코루틴 본문.
 */
internal class ShowWebViewCoroutine(
    private val info: CalreDexViewerWebViewRequestInfo,
    private val fragment: CalreDexViewerFragment
) {
    suspend fun run() {
        fragment.prepareShowWebView()
        // A delay of zero or less skips waiting entirely.
        if (info.getDelayMillis() > 0) {
            // delay is cancellable. If the coroutine is cancelled here, the viewer stays visible
            // and no web view is shown.
            delay(info.getDelayMillis())
        }

        Logger.d(
            CalreDexViewerFragment.TAG,
            CalreDexViewerFragment.TAG + " > showWebView > url:${info.getUrl()} > ${fragment.viewerRequestInfo?.viewerId}"
        )

        fragment.setViewerVisible(false)
        fragment.showWebView(info)
    }
}
