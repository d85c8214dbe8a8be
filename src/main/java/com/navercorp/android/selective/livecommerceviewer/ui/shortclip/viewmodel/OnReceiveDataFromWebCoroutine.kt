/*
 * Extension on the short clip view model that parses a JSON string from the web into a
 * WebDataResult. It forwards the result to handleWebData only when it carries a message.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.shortclip.viewmodel

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.navercorp.android.selective.livecommerceviewer.data.common.model.WebDataResult
import logging.Logger

internal suspend fun CalreDexViewerShortClipViewModel.onReceiveDataFromWebCoroutine(
    webJsonString: String
) {
    Logger.debug(
        CalreDexViewerShortClipViewModel.TAG,
        "${CalreDexViewerShortClipViewModel.TAG} > onReceiveDataFromWeb > webJsonString : $webJsonString"
    )

    // Malformed JSON and an empty string both yield no result and are ignored.
    val webDataResult = try {
        // Only JsonParseException is caught, so any other exception thrown here leaves the
        // function.
        Gson().fromJson(webJsonString, WebDataResult::class.java)
    } catch (e: JsonParseException) {
        null
    }
    // A result without a message stops here, just like a null one.
    if (webDataResult?.hasMessage() == true) {
        handleWebData(webDataResult)
    }
}
