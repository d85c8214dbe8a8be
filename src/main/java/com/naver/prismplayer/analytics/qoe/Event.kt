/*
 * Models one QoE log event for Gson: a fixed name, a log time that defaults to the moment of
 * construction, a media time, and an insertion-ordered map of extra values. Each named setter
 * writes one fixed key, so updaters call those setters instead of using raw keys. print dumps the
 * event for the debug log.
 */
package com.naver.prismplayer.analytics.qoe

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.naver.prismplayer.player.PlayerError

/**
 * One QoE event of the log ("e" in [LogData]): its name, when it was logged, the media time, and
 * the values that the updaters put on it, in the order they were put.
 */
class Event(
    @Expose
    @SerializedName("n")
    val name: String,
    @Expose
    @SerializedName("lt")
    var logTime: Long = now(),
    @Expose
    @SerializedName("mt")
    var mediaTime: Long = 0L
) {
    /**
     * The LinkedHashMap keeps keys in first-put order in the JSON; putting a key again replaces
     * its value but keeps its place.
     */
    @Expose
    @SerializedName("v")
    val values: MutableMap<String, Any> = LinkedHashMap()

    /**
     * Private, so values enter only through the named setters below, each with its fixed key.
     */
    private fun put(key: String, value: Any) {
        values[key] = value
    }

    fun abr(adaptive: Boolean) = put("abr", adaptive)
    /**
     * adClick, adError, adSkip and bufferingTime store only a true flag; the event's logTime
     * carries the moment.
     */
    fun adClick() = put("adClick", true)
    fun adError() = put("adError", true)
    fun adSkip() = put("adSkip", true)
    fun audioPumpingDetection(value: Long) = put("audioPumpingDetection", value)
    fun audioTrackNumber(number: Int) = put("audioTrackNumber", number)
    fun bufferingTime() = put("bufferingTime", true)
    /**
     * Stores error.errorCode rather than the error object, here and in errorRecovery.
     */
    fun error(error: PlayerError) = put("error", error.errorCode)
    fun errorRecovery(error: PlayerError) = put("errorRecovery", error.errorCode)
    fun fps(fps: Int) = put("fps", fps)
    fun screenOrientation(orientation: String) = put("screenOrientation", orientation)
    fun screenMode(mode: String) = put("screenMode", mode)
    /**
     * Called without an argument, amsApi, playApi and liveApi store false; the stored flag is the
     * value of start.
     */
    fun amsApi(start: Boolean = false) = put("amsApi", start)
    fun playApi(start: Boolean = false) = put("playApi", start)
    fun liveApi(start: Boolean = false) = put("liveApi", start)
    fun audioOutputIntegratedLoudness(value: Long) = put("audioOutputIntegratedLoudness", value)
    fun audioLoudnessDifference(value: Long) = put("audioLoudnessDifference", value)
    fun multiTrackId(id: String) = put("multiTrackId", id)
    fun seeking(seeking: Boolean) = put("seeking", seeking)
    fun videoWidth(width: Int) = put("videoWidth", width)
    fun videoHeight(height: Int) = put("videoHeight", height)
    fun videoTrackNumber(number: Int) = put("videoTrackNumber", number)
    fun viewportWidth(width: Int) = put("viewportWidth", width)
    fun viewportHeight(height: Int) = put("viewportHeight", height)
    fun volume(volume: Int) = put("volume", volume)

    /**
     * simple is handed on to printObject; the body prints the fixed fields first, then every value
     * in map order.
     */
    fun print(simple: Boolean = false) {
        printObject("Event", simple) {
            print("name: $name")
            print("logTime: ${logTime.toTimeString()}")
            print("mediaTime: $mediaTime")
            values.forEach { (key, value) -> print("$key: $value") }
        }
    }
}
