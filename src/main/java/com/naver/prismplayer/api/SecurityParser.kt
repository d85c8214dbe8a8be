/*
 * Reads the screen_recorder string list into Security options.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getJsonArray
import java.util.ArrayList
import org.json.JSONObject

internal object SecurityParser : (JSONObject?) -> OptionsV1.Security? {
    override fun invoke(json: JSONObject?): OptionsV1.Security? {
        // Null input returns null, and so does a missing screen_recorder array further down;
        // neither case gives an empty list.
        json ?: return null

        // screen_recorder
        val screenRecorderList = json.getJsonArray("screen_recorder")
            ?.let { array ->
                ArrayList<String>(array.length())
                    .apply {
                        // Non-string elements are skipped, and an empty array still gives a
                        // Security with an empty list.
                        for (i in 0 until array.length()) {
                            (array[i] as? String)?.let { add(it) }
                        }
                    }
            }
            ?: return null

        return OptionsV1.Security(screenRecorderList)
    }
}
