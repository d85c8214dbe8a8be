/*
 * Null-tolerant readers of top-level JSONObject keys that treat JSON null as missing and coerce
 * numbers and numeric strings.
 */
package com.naver.prismplayer.utils

import org.json.JSONArray
import org.json.JSONObject

/** The value under [key], or null when it is missing or JSON null. */
fun JSONObject.optValue(key: String): Any? = opt(key)?.takeUnless { it == JSONObject.NULL }

/**
 * A Double is truncated, so 2.7 gives 2, and a Long outside the Int range keeps only its low 32
 * bits.
 */
fun JSONObject.optIntOrNull(key: String): Int? = optValue(key)?.asIntOrNull()

fun JSONObject.optLongOrNull(key: String): Long? = when (val value = optValue(key)) {
    is Number -> value.toLong()
    is String -> value.toLongOrNull()
    else -> null
}

/**
 * Any non-null value is turned into text, so 5 gives "5" and an object gives its JSON.
 */
fun JSONObject.optStringOrNull(key: String): String? = optValue(key)?.toString()

/** The objects of the array under [key]; null when there is no array. Other elements are skipped. */
fun JSONObject.optArray(key: String): List<JSONObject>? = (optValue(key) as? JSONArray)?.let { array ->
    (0 until array.length()).mapNotNull { array.opt(it) as? JSONObject }
}

/** A whole number as Int: numbers are truncated, strings parsed; anything else is null. */
fun Any?.asIntOrNull(): Int? = when (this) {
    is Int -> this
    is Number -> toInt()
    is String -> toIntOrNull()
    else -> null
}
