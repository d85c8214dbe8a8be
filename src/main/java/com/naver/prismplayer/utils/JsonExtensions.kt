/*
 * Typed readers over org.json objects that accept plain keys or slash paths, all resolved through
 * one lookup. They return null instead of throwing when a value is missing, JSON null or of
 * another type.
 */
package com.naver.prismplayer.utils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a value by key. A key that starts with "/" is a path through nested objects:
 * "/android/nelo_qoe" reads `nelo_qoe` of the object under `android`. JSON null reads as null.
 */
private fun JSONObject.valueAt(key: String): Any? {
    if (!key.startsWith("/")) {
        return opt(key)?.takeIf { it != JSONObject.NULL }
    }
    var node: Any? = this
    // Empty segments are dropped, so "/a//b/" reads like "/a/b"; a missing step, or a non-object
    // along the way, ends in null.
    for (name in key.split('/').filter { it.isNotEmpty() }) {
        node = (node as? JSONObject)?.opt(name) ?: return null
    }
    return node?.takeIf { it != JSONObject.NULL }
}

fun JSONObject.getJsonArray(key: String): JSONArray? = valueAt(key) as? JSONArray

fun JSONObject.getJsonObject(key: String): JSONObject? = valueAt(key) as? JSONObject

fun JSONObject.getStringOrNull(key: String): String? = valueAt(key) as? String

/**
 * Numbers are truncated (3.9 gives 3), and a string must hold a whole number, so "3.9" gives null.
 */
fun JSONObject.getLongOrNull(key: String): Long? = when (val value = valueAt(key)) {
    is Number -> value.toLong()
    is String -> value.toLongOrNull()
    else -> null
}

fun JSONObject.getIntOrNull(key: String): Int? = when (val value = valueAt(key)) {
    is Number -> value.toInt()
    is String -> value.toIntOrNull()
    else -> null
}

/**
 * Only the exact strings "true" and "false" count.
 */
fun JSONObject.getBooleanOrNull(key: String): Boolean? = when (val value = valueAt(key)) {
    is Boolean -> value
    is String -> value.toBooleanStrictOrNull()
    else -> null
}

/** The strings of an array; other elements are skipped. Null when there is no array. */
fun JSONObject.getStringList(key: String): List<String>? = getJsonArray(key)?.let { array ->
    (0 until array.length()).mapNotNull { array.opt(it) as? String }
}

/** A number as Float, 0 when it is missing. */
fun JSONObject.readFloat(key: String): Float = optDouble(key, 0.0).toFloat()
