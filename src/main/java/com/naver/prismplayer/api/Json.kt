/*
 * Wraps Gson reads and writes in GsonPool.withGson. The reified parseJson passes the erased class,
 * so a generic target such as a list needs String.parseJson with a Type, which returns null where
 * the other throws.
 */
package com.naver.prismplayer.api

import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads [json] as [type] with the API's Gson set-up ([GsonPool]); fails when the text is no such
 * object.
 */
fun <T> parseJson(json: String, type: Class<T>): T =
    GsonPool.withGson { fromJson(json, type) } ?: throw JsonParseException("Empty JSON for ${type.simpleName}")

inline fun <reified T> parseJson(json: String): T = parseJson(json, T::class.java)

/** Reads this text as [type], a generic type; null when it is empty. */
fun <T> String.parseJson(type: Type): T? = GsonPool.withGson { fromJson<T>(this@parseJson, type) }

fun toJson(any: Any): String = GsonPool.withGson { toJson(any) }
