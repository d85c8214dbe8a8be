/*
 * Success callback for the related live broadcast request. After logging the request and the
 * result's playback field, it stores the result's external service ids and then sets the external
 * products again from the current short clip result.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import fenviria.viewer.liveinfo.LiveInfoResult
import com.navercorp.android.selective.livecommerceviewer.tools.extension.extractField
import logging.Logger

internal class RelateBroadcastSuccess(
    private val liveId: Long,
    private val viewModel: CalreDexViewerShortClipViewModel
) : (LiveInfoResult) -> Unit {
    override fun invoke(it: LiveInfoResult) {
        Logger.debug(
            CalreDexViewerShortClipViewModel.TAG,
            "API 응답(성공) : v1/broadcast/{broadcastId}?needTimeMachine=true - ${CalreDexViewerShortClipViewModel.TAG} > requestRelateLiveBroadcastInfoIfNeeds() : \n" +
                    "(1) 요청데이터 : liveId=${liveId}, externalServiceId=${viewModel.requestInfo.externalServiceId}, \n" +
                    "(2) 응답데이터 : response=${it.extractField("playback")}, (playback==null):${it.playback == null}"
        )
        // A null id list is replaced with an empty one before it is set.
        viewModel.setExternalServiceIds(it.externalServiceIds.orEmpty())
        // If there is no short clip result, null is passed as the products.
        viewModel.setExternalProducts(viewModel.getShortClipResult()?.externalProducts)
    }
}
