/*
 * Builds a per-service playback parameter override from JSON, or returns null when service_id is
 * missing or -1. Every other field is optional and stays null when absent, unlike
 * PlaybackParametersParser, which fills in defaults.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getIntOrNull
import com.naver.prismplayer.utils.getLongOrNull
import com.naver.prismplayer.utils.getStringOrNull
import org.json.JSONObject

internal object PlaybackParameterOverrideParser : (JSONObject) -> OptionsV1.PlaybackParameterOverride? {
    override fun invoke(json: JSONObject): OptionsV1.PlaybackParameterOverride? {
        val serviceId = json.optInt("service_id", -1)
        // -1 is both the fallback value and a rejected value, so an explicit -1 is treated the
        // same as a missing id.
        if (serviceId == -1) {
            return null
        }
        return OptionsV1.PlaybackParameterOverride(
            serviceId = serviceId,
            serviceName = json.getStringOrNull("service_name"),
            initialBitrate = json.getLongOrNull("initial_bitrate"),
            initialResolution = json.getIntOrNull("initial_resolution"),
            maxResolution = json.getIntOrNull("max_resolution"),
            defaultResolution = json.getIntOrNull("default_resolution")
        )
    }
}
