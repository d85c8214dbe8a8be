/*
 * Writes one multi-line log entry for each requestLcs() result, combining the call's
 * RequestLcsInfo with the viewer's viewerId and externalServiceId. Failures go to Logger.error
 * with the error code, message and throwable. Successes go to Logger.info. The tag serves both as
 * the log tag and as part of the message text.
 */
package com.navercorp.android.selective.livecommerceviewer.tools

import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import error.RetrofitError
import logging.Logger

class RequestLcsLogger(
    val tag: String,
    val viewerRequestInfo: CalreDexViewerRequestInfo
) {
    /**
     * The Korean labels read "API response (failure)", "request data" and "response error". A null
     * referer prints as the text null.
     */
    fun logRequestFailure(error: RetrofitError, requestLcsInfo: RequestLcsInfo) {
        val urlText = requestLcsInfo.url
        val prevUrlText = requestLcsInfo.prevUrl
        val lcsUrlText = requestLcsInfo.lcsUrl
        val reasonText = requestLcsInfo.reason
        val refererText = requestLcsInfo.referer
        val viewerId = viewerRequestInfo.viewerId
        val externalServiceId = viewerRequestInfo.externalServiceId
        val errorMessage = error.message
        val errorCode = error.errorCode
        // Passing error.throwable lets Logger record the stack trace alongside the text.
        Logger.error(
            tag,
            "API 응답(실패) : $tag > requestLcs() : \n" +
                "(1) 요청데이터 : viewerId:$viewerId, externalServiceId:$externalServiceId, reason:$reasonText, \n" +
                "url:$urlText \n" +
                "referer:$refererText \n" +
                "prevUrl:$prevUrlText \n" +
                "lcsUrl:$lcsUrlText \n" +
                "(2) 응답에러 : errorCode=$errorCode, message=$errorMessage",
            error.throwable
        )
    }

    /**
     * Uses the same layout as the failure entry, but its last section states that there is no
     * response data.
     */
    fun logRequestSuccess(requestLcsInfo: RequestLcsInfo) {
        val urlText = requestLcsInfo.url
        val prevUrlText = requestLcsInfo.prevUrl
        val lcsUrlText = requestLcsInfo.lcsUrl
        val reasonText = requestLcsInfo.reason
        val refererText = requestLcsInfo.referer
        val viewerId = viewerRequestInfo.viewerId
        val externalServiceId = viewerRequestInfo.externalServiceId
        Logger.info(
            tag,
            "API 응답(성공) : $tag > requestLcs() : \n" +
                "(1) 요청데이터 : viewerId:$viewerId, externalServiceId:$externalServiceId, reason:$reasonText, \n" +
                "url:$urlText \n" +
                "referer:$refererText \n" +
                "prevUrl:$prevUrlText \n" +
                "lcsUrl:$lcsUrlText \n" +
                "(2) 응답데이터 : 없음"
        )
    }
}
