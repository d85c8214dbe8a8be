/*
 * Parses one low-latency A/B test entry, including its groups, into a LowLatency, or returns null
 * if parsing fails.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getJsonArray
import com.naver.prismplayer.utils.getStringOrNull
import java.util.ArrayList
import org.json.JSONObject

internal object LowLatencyParser : (JSONObject) -> OptionsV1.AbTest.LowLatency? {
    override operator fun invoke(json:JSONObject):OptionsV1.AbTest.LowLatency?{
        // runCatching turns any exception into null. getInt throws when service_id is missing or
        // not numeric, so AbTestParser drops such entries.
        return runCatching{
            val serviceId = json.getInt("service_id")
            val serviceName = json.getStringOrNull("service_name")
            val groups = json.getJsonArray("group")
                ?.let { array ->
                    ArrayList<OptionsV1.AbTest.LowLatency.Group>(array.length())
                        .apply {
                            // Groups that are not objects, or that have no live_latency, are
                            // skipped.
                            for(i in 0 until array.length()) {
                                (array.get(i) as? JSONObject)
                                    ?.let { LowLatencyGroupParser(it) }
                                    ?.let { add(it) }
                            }
                        }
                }
                ?: emptyList()
            OptionsV1.AbTest.LowLatency(
                serviceId = serviceId,
                serviceName = serviceName,
                group = groups
            )
        }.getOrNull()
    }

}
