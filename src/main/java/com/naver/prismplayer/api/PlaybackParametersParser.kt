/*
 * Reads bitrate and resolution settings from JSON and fills every missing key from DEFAULT_PARAMS.
 */
package com.naver.prismplayer.api

import org.json.JSONObject

internal object PlaybackParametersParser : (JSONObject?) -> OptionsV1.PlaybackParameters {
    override fun invoke(json: JSONObject?): OptionsV1.PlaybackParameters {
        // Null input returns the shared DEFAULT_PARAMS instance itself, not a new object.
        return if (json == null) {
            OptionsV1.DEFAULT_PARAMS
        } else {
            // Each key falls back on its own. For example, an object holding only max_resolution
            // keeps the default initial bitrate, initial resolution and default resolution.
            OptionsV1.PlaybackParameters(
                initialBitrate = json.optLong(
                    "initial_bitrate",
                    OptionsV1.DEFAULT_PARAMS.initialBitrate
                ),
                initialResolution = json.optInt(
                    "initial_resolution",
                    OptionsV1.DEFAULT_PARAMS.initialResolution
                ),
                maxResolution = json.optInt(
                    "max_resolution",
                    OptionsV1.DEFAULT_PARAMS.maxResolution
                ),
                defaultResolution = json.optInt(
                    "default_resolution",
                    OptionsV1.DEFAULT_PARAMS.defaultResolution
                )
            )
        }
    }
}
