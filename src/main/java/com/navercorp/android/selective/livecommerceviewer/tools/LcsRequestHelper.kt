/*
 * requestPolling builds the LCS request with PAGE_SELECTED, sends its URL through a new
 * ViewerRemoteDataSource and reports success or failure to RequestLcsLogger.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import app.viewer.network.ViewerRemoteDataSource
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import error.RetrofitError

/**
 * Sends the page's LCS log again when polling asks for it, and logs the outcome with the caller's
 * tag.
 */
class LcsRequestHelper(tag: String, private val viewerRequestInfo: CalreDexViewerRequestInfo) {

    private val logger = RequestLcsLogger(tag, viewerRequestInfo)

    suspend fun requestPolling() {
        val requestLcsInfo = viewerRequestInfo.makeLcsRequestInfo(FailReason.PAGE_SELECTED)
        try {
            ViewerRemoteDataSource().sendLcs(requestLcsInfo.lcsUrl)
            logger.logRequestSuccess(requestLcsInfo)
        } catch (e: Exception) {
            // Any exception is wrapped in a RetrofitError so the logger gets one error type; a
            // null message becomes an empty string.
            logger.logRequestFailure(RetrofitError(message = e.message.orEmpty(), throwable = e), requestLcsInfo)
        }
    }
}
