/*
 * Parses one low-latency group from a JSON object and returns null when live_latency is absent.
 * group_id becomes an int array, and each numeric tuning field becomes null unless it is positive.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getJsonArray
import com.naver.prismplayer.utils.getStringOrNull
import java.util.ArrayList
import org.json.JSONObject

internal object LowLatencyGroupParser:(JSONObject) -> OptionsV1.AbTest.LowLatency.Group? {
    override operator fun invoke(member: JSONObject): OptionsV1.AbTest.LowLatency.Group?{

        val groupId = member.getJsonArray("group_id")
            ?.let { array ->
                val arr = ArrayList<Int>(array.length())
                // Only entries already held as Int are kept; other values, such as strings, are
                // dropped. An array with no usable ids gives null, not an empty array.
                for (j in 0 until array.length()) {
                    (array[j] as? Int)
                        ?.let { arr.add(it) }
                }
                arr.toIntArray()
                    .takeIf { it.isNotEmpty() }
            }
        val liveLatency = member.getStringOrNull("live_latency")

        return if (liveLatency != null){
            // Zero, negative and missing values all map to null. For example, a warn_interval of 0
            // gives null and a warn_interval of 500 gives 500.
            val warnInterval = member.optLong("warn_interval", 0).takeIf { it > 0 }
            val bufferingCount = member.optInt("buffering_count", 0).takeIf { it > 0 }
            val bufferingDuration = member.optLong("buffering_duration", 0).takeIf { it > 0 }

            OptionsV1.AbTest.LowLatency.Group (
                groupId = groupId,
                liveLatency = liveLatency,
                warnInterval = warnInterval,
                bufferingCount = bufferingCount,
                bufferingDuration = bufferingDuration
            )
        }else{
            null
        }
    }

}
