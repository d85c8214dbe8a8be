/*
 * Reads a DvaMetaPolicy from JSON and returns null for null input; both fields use nullable
 * getters, so a missing metaBaseUrl or awaitTimeSeconds stays null and gets no default.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getLongOrNull
import com.naver.prismplayer.utils.getStringOrNull
import org.json.JSONObject

internal object DvaMetaPolicyParser : (JSONObject?) -> OptionsV1.DvaMetaPolicy? {
    override fun invoke(json: JSONObject?): OptionsV1.DvaMetaPolicy? {
        json ?: return null
        return OptionsV1.DvaMetaPolicy(
            metaBaseUrl = json.getStringOrNull("metaBaseUrl"),
            awaitTimeSeconds = json.getLongOrNull("awaitTimeSeconds")
        )
    }
}
