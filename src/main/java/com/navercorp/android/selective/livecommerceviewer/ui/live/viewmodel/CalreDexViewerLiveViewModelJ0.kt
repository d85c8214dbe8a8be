/*
 * Builds a failure callback for an LCS request that debug-logs the request and passes the received
 * RetrofitError, together with the request, to lcsHandler.logRequestFailure.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.FailReason
import com.navercorp.android.selective.livecommerceviewer.tools.RequestLcsInfo
import logging.Logger
import error.RetrofitError

/**
 * failReason appears only in the log text.
 */
private fun onReceiveError_Failure(model: CalreDexViewerLiveViewModel, requestInfo: RequestLcsInfo, failReason: FailReason): (RetrofitError) -> Unit {
    return {
        Logger.debug(TAG, "응답(실패) : lcsUrl = ${requestInfo.lcsUrl}, reason=${failReason.name}, 데이터확인")
        model.lcsHandler.logRequestFailure(it, requestInfo)
    }
}
