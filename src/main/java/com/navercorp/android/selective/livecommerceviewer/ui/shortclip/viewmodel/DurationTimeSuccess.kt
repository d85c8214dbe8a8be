/*
 * Success callback for the duration-time request. It logs the request and the view model's request
 * info, then asks the view model to refresh the short clip.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import logging.Logger
import shortclip.DurationTimeRequest
import retrofit2.Response

internal class DurationTimeSuccess(
    private val request: DurationTimeRequest,
    private val viewModel: CalreDexViewerShortClipViewModel
) : (Response<Unit>) -> Unit {
    /**
     * The response body is Unit, so nothing from it is read or logged.
     */
    override fun invoke(it: Response<Unit>) {
        Logger.debug(
            CalreDexViewerShortClipViewModel.TAG,
            "API 응답(성공) : v1/shortclip/events/duration-time 데이터확인 - ${CalreDexViewerShortClipViewModel.TAG} > requestDt :(1) 요청데이터 : request:${request} > ${viewModel.requestInfo.toLogString()}"
        )
        viewModel.refreshShortClip()
    }
}
