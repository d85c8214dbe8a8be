package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.google.gson.Gson
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import logging.Logger

/**
 * Parses JSON sent from the web layer and forwards it only when it carries a message.
 */
internal suspend fun CalreDexViewerShortClipViewModel.onReceiveDataFromWebCoroutine(
    webJsonString: String
) {
    Logger.debug(
        CalreDexViewerShortClipViewModel.TAG,
        "${CalreDexViewerShortClipViewModel.TAG} > onReceiveDataFromWeb > webJsonString : $webJsonString"
    )

    // Malformed JSON throws here; an empty string gives null, so the next line throws too.
    val webDataResult = Gson().fromJson(webJsonString, WebDataResult::class.java)
    if (webDataResult.hasMessage()) {
        handleWebData(webDataResult)
    }
}
