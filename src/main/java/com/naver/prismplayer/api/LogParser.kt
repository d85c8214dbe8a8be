/*
 * Reads logging options from a JSON object into OptionsV1.Log and returns null only when the
 * object itself is null. Missing list fields become empty lists, and missing boolean flags take
 * their DEFAULT_LOG values, so a partial object still gives a complete Log. Buffering thresholds
 * go one array element at a time through BufferingThresholdParser.
 */
package com.naver.prismplayer.api

import com.naver.prismplayer.utils.getBooleanOrNull
import com.naver.prismplayer.utils.getJsonArray
import com.naver.prismplayer.utils.getStringList
import org.json.JSONObject

internal object LogParser : (JSONObject?) -> OptionsV1.Log? {
    override fun invoke(json: JSONObject?): OptionsV1.Log? {
        json ?: return null

        // observable_user
        val observableUser = json.getStringList("observable_user")
            ?: emptyList()

        // buffering_threshold
        val bufferingThreshold = json.getJsonArray("buffering_threshold")
            ?.let { array ->
                ArrayList<OptionsV1.BufferingThreshold>(array.length())
                    .apply {
                        // Elements that are not JSON objects are skipped, so the list can be
                        // shorter than the array; the array length only sets the initial capacity.
                        for (i in 0 until array.length()) {
                            (array.get(i) as? JSONObject)
                                ?.let { BufferingThresholdParser(it) }
                                ?.let { add(it) }
                        }
                    }
            }
            ?: emptyList()

        // /android/nelo_qoe
        val neloQoe = json.getBooleanOrNull("/android/nelo_qoe")
            ?: OptionsV1.DEFAULT_LOG.neloQoe

        // /android/enable_device_info_log
        val deviceInfoLog = json.getBooleanOrNull("/android/enable_device_info_log")
            ?: OptionsV1.DEFAULT_LOG.deviceInfoLog

        // /android/error_log_deny_list
        val errorLogDenyList = json.getStringList("/android/error_log_deny_list")
            ?: emptyList()

        return OptionsV1.Log(
            observableUser = observableUser,
            bufferingThreshold = bufferingThreshold,
            neloQoe = neloQoe,
            deviceInfoLog = deviceInfoLog,
            errorLogDenyList = errorLogDenyList
        )
    }
}
