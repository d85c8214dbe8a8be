/*
 * Error callback for the duration-time request. It logs the request, the view model's request info
 * and the error message with its throwable, then passes the error on to the view model.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import error.RetrofitError
import logging.Logger
import shortclip.DurationTimeRequest

internal class DurationTimeFailure(
    private val request: DurationTimeRequest,
    private val viewModel: CalreDexViewerShortClipViewModel
) : (RetrofitError) -> Unit {
    override fun invoke(it: RetrofitError) {
        Logger.error(
            CalreDexViewerShortClipViewModel.TAG,
            "API 응답(실패) : v1/shortclip/events/duration-time 데이터확인 - ${CalreDexViewerShortClipViewModel.TAG} > requestDt :(1) 요청데이터 : request:${request} > ${viewModel.requestInfo.toLogString()}, message:${it.message}",
            it.throwable
        )
        // A new DurationTimeRetryAction is built on each failure, and invoking it calls
        // requestDurationTime again on the same view model.
        viewModel.handleDurationFailure(
            it,
            DurationTimeRetryAction(viewModel)
        )
    }
}
