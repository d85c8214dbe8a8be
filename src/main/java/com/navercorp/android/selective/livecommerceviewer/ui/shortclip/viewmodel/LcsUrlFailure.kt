package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.FailReason
import com.navercorp.android.selective.livecommerceviewer.tools.RequestLcsInfo
import error.RetrofitError
import logging.Logger

/**
 * Failure callback for an LCS URL request; it logs at debug level and leaves error handling to the
 * handler.
 */
internal class LcsUrlFailure(
    private val requestLcsInfo: RequestLcsInfo,
    private val failReason: FailReason,
    private val viewModel: CalreDexViewerShortClipViewModel
) : (RetrofitError) -> Unit {
    override fun invoke(it: RetrofitError) {
        Logger.debug(
            CalreDexViewerShortClipViewModel.TAG,
            "응답(실패) : lcsUrl = ${requestLcsInfo.lcsUrl}, reason=${failReason.name}, 데이터확인"
        )
        // Both the error and the request go along, so the error log names the request that failed.
        viewModel.getLcsUrlHandler().logRequestFailure(
            it,
            requestLcsInfo
        )
    }
}
