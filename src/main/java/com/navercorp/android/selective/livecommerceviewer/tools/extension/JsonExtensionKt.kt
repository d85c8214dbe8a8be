package com.navercorp.android.selective.livecommerceviewer.tools.extension

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** This object as a JSON object, its fields under their Kotlin names (a request body's JSON). */
fun Any.toJsonObject(): JsonObject = Gson().toJsonTree(this).asJsonObject

/** This object as JSON text (for logs). */
fun Any.toJsonText(): String = Gson().toJson(this)

/** The JSON text of this object without [field] (to log a response without its stream URL). */
fun Any.toJsonWithout(field: String): String = toJsonObject().apply { remove(field) }.toString()

/** This value as a JSON tree (for logs); null gives JSON null. */
fun Any?.toJsonElement(): JsonElement = Gson().toJsonTree(this)

/** The JSON of one field of this object (to log a response's field). */
fun Any.extractField(field: String): JsonElement? = toJsonObject().get(field)
