/*
 * Turns a play-history response into a resume position in milliseconds, or 0 when none applies.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.api.audioplatform.ContentsInfo
import io.reactivex.functions.Function

internal object HistoryPositionMapper: Function<HttpResponse, Long> {
    /**
     * Uses the first incomplete entry and multiplies its position by 1000, so 12 becomes 12000.
     */
    override fun apply(response: HttpResponse): Long =
            parseJson<ContentsInfo>(response.body)
                ?.contents
                ?.firstOrNull { !it.isComplete }
                ?.position
                ?.let { it * 1000L }?.toLong()
                    ?: 0
}
