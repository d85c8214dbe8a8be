/*
 * Success callback for an LCS URL request. It logs the URL and fail reason, then reports the
 * success with the request info to the view model's LCS URL handler.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.FailReason
import com.navercorp.android.selective.livecommerceviewer.tools.RequestLcsInfo
import logging.Logger

internal class LcsUrlSuccess(
    private val requestLcsInfo: RequestLcsInfo,
    private val failReason: FailReason,
    private val viewModel: CalreDexViewerShortClipViewModel
) : (Unit) -> Unit {
    /**
     * The Unit argument carries nothing and is ignored.
     */
    override fun invoke(p1: Unit) {
        Logger.debug(
            CalreDexViewerShortClipViewModel.TAG,
            "응답(성공) : lcsUrl = ${requestLcsInfo.lcsUrl}, reason=${failReason.name}, 데이터확인"
        )
        viewModel.getLcsUrlHandler().logRequestSuccess(requestLcsInfo)
    }
}
