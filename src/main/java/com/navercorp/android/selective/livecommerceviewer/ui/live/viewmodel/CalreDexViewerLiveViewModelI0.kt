/*
 * Builds a success callback for an LCS request that debug-logs the request and records the success
 * on the model's lcsHandler.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.FailReason
import com.navercorp.android.selective.livecommerceviewer.tools.RequestLcsInfo
import logging.Logger

/**
 * The Unit argument is ignored, and failReason appears only in the log message.
 */
private fun onLcsResponseSuccess(model: CalreDexViewerLiveViewModel, requestInfo: RequestLcsInfo, failReason: FailReason): (Unit) -> Unit {
    return {
        Logger.debug(TAG, "응답(성공) : lcsUrl = ${requestInfo.lcsUrl}, reason=${failReason.name}, 데이터확인")
        model.lcsHandler.logRequestSuccess(requestInfo)
    }
}
