/*
 * Turns an HTTP result pair into a parsed MPD and ignores the status code.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.api.playinfo.dash.MPD
import com.naver.prismplayer.api.playinfo.dash.MPDParser
import com.naver.prismplayer.api.playinfo.playApiErrorOf
import io.reactivex.functions.Function

/**
 * (statusCode, mpdText) => MPD
 */
internal object MpdResultParser : Function<Pair<Int, String>, MPD> {
    override fun apply(result: Pair<Int, String>): MPD {
        // An empty body is reported as an UNKNOWN play API error and is not parsed.
        if (result.second.isEmpty()) {
            throw playApiErrorOf("UNKNOWN")
        }
        return MPDParser().parse("", result.second)
    }
}
