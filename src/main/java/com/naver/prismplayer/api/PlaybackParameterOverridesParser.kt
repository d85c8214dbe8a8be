/*
 * Converts an optional JSON array into a list of overrides; null input gives an empty list.
 */
package com.naver.prismplayer.api

import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

internal object PlaybackParameterOverridesParser : (JSONArray?) -> List<OptionsV1.PlaybackParameterOverride> {
    override fun invoke(json: JSONArray?): List<OptionsV1.PlaybackParameterOverride> {
        if (json == null) {
            return emptyList()
        }
        return ArrayList<OptionsV1.PlaybackParameterOverride>(json.length())
            .apply {
                // Elements that are not objects, and elements without a usable service_id, are
                // dropped, so the result may be shorter than the array.
                for (i in 0 until json.length()) {
                    (json.get(i) as? JSONObject)
                        ?.let { PlaybackParameterOverrideParser(it) }
                        ?.let { add(it) }
                }
            }
    }
}
