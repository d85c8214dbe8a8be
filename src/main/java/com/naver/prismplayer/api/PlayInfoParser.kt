/*
 * Deserializes the body of an HTTP response into PlayInfo through parseJson, as an RxJava mapping
 * function.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.api.playinfo.PlayInfo
import io.reactivex.functions.Function

internal object PlayInfoParser : Function<HttpResponse, PlayInfo> {
    override fun apply(response: HttpResponse): PlayInfo {
        return parseJson(response.body, PlayInfo::class.java)
    }
}
