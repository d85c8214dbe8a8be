/*
 * Turns JSON metadata into tracks, components, events and regions, and tests whether an event's
 * timing matches a playback position. Parsing runs top-down: tracks hold components, components
 * hold events, and each event holds a time from parseEventTime plus optional regions. Each parser
 * logs its own failure under the META tag and returns null. Callers drop nulls and non-object
 * array items, so one bad entry is skipped rather than failing the list.
 */
package com.naver.prismplayer.metadata

import android.graphics.Color
import android.graphics.PointF
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.utils.readFloat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

val DEFAULT_POSITION: PointF = PointF(0f, 0f)
private const val TAG = "META"

/**
 * Items that are not JSON objects, or that parseTrack rejects, are left out, so the result can be
 * shorter than the array.
 */
@Throws(JSONException::class)
fun parseTracks(json: JSONArray): List<MetaTrack> =
    ArrayList<MetaTrack>(json.length()).apply {
        for (index in 0 until json.length()) {
            (json.get(index) as? JSONObject)?.let(::parseTrack)?.let(::add)
        }
    }

fun parseTrack(json: JSONObject): MetaTrack? = runCatching {
    MetaTrack(
        trackId = json.getString("trackId"),
        trackType = json.getString("trackType"),
        components = json.getJSONArray("components").run {
            ArrayList<MetaComponent>(length()).apply {
                for (index in 0 until length()) {
                    (this@run.get(index) as? JSONObject)?.let(::parseComponent)?.let(::add)
                }
            }
        }
    )
}.getOrElse {
    Logger.e(TAG, "error: metaTrackOf", it)
    null
}

fun parseComponent(json: JSONObject): MetaComponent? = runCatching {
    MetaComponent(
        componentId = json.getString("componentId"),
        componentType = json.getString("componentType"),
        serviceId = json.getString("serviceId"),
        version = json.getString("version"),
        visible = json.getBoolean("visible"),
        customData = json.opt("customData")?.toString(),
        events = json.getJSONArray("events").run {
            ArrayList<MetaEvent>(length()).apply {
                for (index in 0 until length()) {
                    (this@run.get(index) as? JSONObject)?.let(::parseEvent)?.let(::add)
                }
            }
        }
    )
}.getOrElse {
    Logger.e(TAG, "error: metaComponentOf", it)
    null
}

fun parseEvent(json: JSONObject): MetaEvent? = runCatching {
    // A null time makes the whole function return null, because runCatching is inline and this
    // return leaves parseEvent; parseEventTime has already logged the cause.
    MetaEvent(
        eventId = json.getString("eventId"),
        criteria = json.getString("criteria"),
        customData = json.opt("customData")?.toString(),
        time = parseEventTime(json.getJSONObject("method")) ?: return null,
        regions = json.optJSONArray("regions")?.run {
            ArrayList<MetaEventRegion>(length()).apply {
                for (index in 0 until length()) {
                    (this@run.get(index) as? JSONObject)?.let(::parseRegion)?.let(::add)
                }
            }
        } ?: emptyList()
    )
}.getOrElse {
    Logger.e(TAG, "error: metaEventOf", it)
    null
}

fun parseRegion(json: JSONObject): MetaEventRegion? = runCatching {
    // Missing position, size or pivot objects default to (0, 0), and a missing color object gives
    // alpha 1 with a null bgColor left to parseColor.
    val color = json.optJSONObject("color")
    MetaEventRegion(
        position = json.optJSONObject("position")
            ?.run { PointF(readFloat("x"), readFloat("y")) } ?: PointF(0f, 0f),
        rotation = json.optInt("rotation", 0),
        originalSize = json.optJSONObject("originalSize")
            ?.run { PointF(readFloat("width"), readFloat("height")) } ?: PointF(0f, 0f),
        size = json.optJSONObject("size")
            ?.run { PointF(readFloat("width"), readFloat("height")) } ?: PointF(0f, 0f),
        pivot = json.optJSONObject("pivot")
            ?.run { PointF(readFloat("x"), readFloat("y")) } ?: PointF(0f, 0f),
        color = color?.getString("bgColor").parseColor(),
        alpha = color?.readFloat("alpha") ?: 1f,
        customData = json.opt("customData")?.toString()
    )
}.getOrElse {
    Logger.e(TAG, "error: metaEventRegionOf", it)
    null
}

fun parseEventTime(json: JSONObject): MetaEventTime? = runCatching {
    // Only the first key of the method object picks the timing kind; an empty object makes next()
    // throw, which is caught and yields null.
    val metaEventType = json.keys().next()
    when (metaEventType) {
        "range" -> json.getJSONObject(metaEventType).run {
            val startTime = getLong("startTime")
            val endTime = getLong("endTime")
            // For example, startTime 1000 and endTime 4000 give time 1000 and duration 3000.
            MetaEventTime(MetaEventTimeType.RANGE, startTime, endTime - startTime)
        }
        "point" -> json.getJSONObject(metaEventType).run {
            MetaEventTime(MetaEventTimeType.POINT, getLong("pointTime"), 0)
        }
        "periodic" -> json.getJSONObject(metaEventType).run {
            // time holds the repeat interval and duration the exposure length, which contains
            // reads as a window at the start of each interval.
            MetaEventTime(
                MetaEventTimeType.PERIODIC,
                getLong("intervalTime"),
                getLong("exposureTime")
            )
        }
        "timeTable" -> json.getJSONArray(metaEventType).let { jsonTable ->
            val table = ArrayList<MetaEventTime>(jsonTable.length()).apply {
                for (index in 0 until jsonTable.length()) {
                    (jsonTable.get(index) as? JSONObject)?.let { jsonTimeEntry ->
                        MetaEventTime(
                            MetaEventTimeType.TIME_TABLE,
                            jsonTimeEntry.getLong("startTime"),
                            jsonTimeEntry.getLong("exposureTime")
                        )
                    }?.let(::add)
                }
            }
            // The outer entry keeps time and duration at 0; only its table carries the windows.
            MetaEventTime(MetaEventTimeType.TIME_TABLE, 0, 0, table)
        }
        else -> throw IllegalArgumentException("Unknown key: `$metaEventType`")
    }
}.getOrElse {
    Logger.e(TAG, "error: metaEventTimeOf", it)
    null
}

/**
 * POINT matches at and after its time with no end; RANGE and TIME_TABLE windows include both ends,
 * and an empty table never matches.
 */
fun MetaEventTime.contains(current: Long): Boolean = when (type) {
    MetaEventTimeType.POINT -> time <= current
    MetaEventTimeType.RANGE -> time <= current && current <= time + duration
    // A zero interval is rejected before the modulo, which would throw. With interval 10000 and
    // exposure 2000, position 21500 leaves 1500 and matches, while 25000 leaves 5000 and does not.
    MetaEventTimeType.PERIODIC -> (time != 0L) && (0 <= current % time && duration >= current % time)
    MetaEventTimeType.TIME_TABLE -> timeTable
        .any { it.time <= current && current <= it.time + it.duration }
}

fun String?.parseColor(): Int =
    runCatching {
        // An 8-character value without '#' gets one prepended, so 80FF0000 becomes #80FF0000 in
        // Android's alpha-first form; anything Color.parseColor rejects yields transparent.
        if ((this != null) && !startsWith("#") && (length == 8)) {
            Color.parseColor("#$this")
        } else {
            Color.parseColor(this)
        }
    }.getOrDefault(Color.TRANSPARENT)
