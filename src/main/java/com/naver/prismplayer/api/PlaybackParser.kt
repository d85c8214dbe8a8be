/*
 * Assembles Playback options from JSON: wifi and cellular parameters come from
 * PlaybackParametersParser, and two timeouts come from DEFAULT_PLAYBACK when absent.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getJsonObject
import com.naver.prismplayer.utils.getLongOrNull
import org.json.JSONObject

internal object PlaybackParser : (JSONObject?) -> OptionsV1.Playback {
    override fun invoke(json: JSONObject?): OptionsV1.Playback {
        // A null json or a missing sub-object passes null on, which gives DEFAULT_PARAMS for that
        // network type.
        val wifi = PlaybackParametersParser.invoke(json?.getJsonObject("wifi"))
        val cellular = PlaybackParametersParser.invoke(json?.getJsonObject("cellular"))
        val playerTimeout = json?.getLongOrNull("/android/connection_timeout_ms")
            ?: OptionsV1.DEFAULT_PLAYBACK.connectionTimeoutMs
        val requestTimeout = json?.getLongOrNull("/android/read_timeout_ms")
            ?: OptionsV1.DEFAULT_PLAYBACK.readTimeoutMs
        return OptionsV1.Playback(wifi, cellular, playerTimeout, requestTimeout)
    }
}
