/*
 * Maps a JSON object to a BufferingThreshold; null input gives null.
 */
package com.naver.prismplayer.api

import org.json.JSONObject

internal object BufferingThresholdParser : (JSONObject?) -> OptionsV1.BufferingThreshold? {
    override fun invoke(json: JSONObject?): OptionsV1.BufferingThreshold? {
        json ?: return null
        // A missing service_id, or one equal to -1, becomes null; a missing buffering count
        // becomes 0.
        return OptionsV1.BufferingThreshold(
            serviceId = json.optInt("service_id", -1).takeIf { it != -1 },
            bufferingCount = json.optInt("buffering", 0)
        )
    }
}
