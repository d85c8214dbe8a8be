/*
 * Routes a JSON string from a web view to the model by parsing it into a WebDataResult and running
 * one handler. Agreement results also receive the web view provider and the onAgreementUpdated
 * callback.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import com.navercorp.android.selective.livecommerceviewer.ui.common.webviewprovider.ModalWebViewProvider
import logging.Logger

internal fun onReceiveDataFromWeb(model: CalreDexViewerLiveViewModel, webviewProvider: ModalWebViewProvider, dataJsonString: String, onAgreementUpdated: ()->Unit) {
    Logger.debug(TAG, "CalreDexViewerLiveViewModel > onReceiveDataFromWeb > webJsonString : $dataJsonString")
    // Gson throws on malformed JSON, and fromJson returns null for empty input; both are
    // ignored.
    val result = try {
        Gson().fromJson(dataJsonString, WebDataResult::class.java)
    } catch (e: JsonParseException) {
        Logger.debug(TAG, "CalreDexViewerLiveViewModel > onReceiveDataFromWeb > parse failed : ${e.message}")
        null
    } ?: return
    // The checks run in this order, so a result that carries several kinds is handled only as the
    // first one that matches, and a result with none of them is dropped silently.
    if (result.hasAgreement()) {
        model.agreementManager.handleWebDataResult(result, webviewProvider, onAgreementUpdated)
    } else if (result.hasMessage()) {
        model.handleMessageResult(result)
    } else if (result.hasNavigate()) {
        model.handleNavigateResult(result)
    }
}
