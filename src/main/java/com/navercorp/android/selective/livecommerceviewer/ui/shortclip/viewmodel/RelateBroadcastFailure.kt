/*
 * Error callback for the related live broadcast request. It logs the live id, the view model's
 * external service id, the error code and message, and the throwable, and it changes no view model
 * state.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import error.RetrofitError
import logging.Logger

internal class RelateBroadcastFailure(
    private val liveId: Long,
    private val viewModel: CalreDexViewerShortClipViewModel
) : (RetrofitError) -> Unit {
    override fun invoke(error: RetrofitError) {
        Logger.error(
            CalreDexViewerShortClipViewModel.TAG,
            "API 응답(실패) : v1/broadcast/{broadcastId}?needTimeMachine=true - ${CalreDexViewerShortClipViewModel.TAG} > requestRelateLiveBroadcastInfoIfNeeds() : \n" +
                    "(1) 요청데이터 : liveId=${liveId}, externalServiceId=${viewModel.requestInfo.externalServiceId} \n" +
                    "(2) 응답에러 : errorCode=${error.errorCode}, message=${error.message}",
            error.throwable
        )
    }
}
