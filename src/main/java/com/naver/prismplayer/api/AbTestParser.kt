/*
 * Builds an AbTest from optional JSON by parsing each object in the "ull" array with
 * LowLatencyParser; a null object or a missing array gives an empty list.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getJsonArray
import java.util.ArrayList
import org.json.JSONObject

internal object AbTestParser : (JSONObject?) -> OptionsV1.AbTest {
    override fun invoke(json: JSONObject?): OptionsV1.AbTest {
        val ull = json?.getJsonArray("ull")
            ?.let { array->
                ArrayList<OptionsV1.AbTest.LowLatency>(array.length())
                    .apply{
                        // Entries that are not JSON objects, or that LowLatencyParser turns into
                        // null, are dropped, so the list can be shorter than the array.
                        for (i in 0 until array.length()){
                            (array.get(i) as? JSONObject)
                                ?.let { LowLatencyParser(it) }
                                ?.let { add(it) }
                        }
                    }
            }
            ?: emptyList()

        return OptionsV1.AbTest(ull = ull)
    }
}
