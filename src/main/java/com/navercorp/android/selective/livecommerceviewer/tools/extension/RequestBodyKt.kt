package com.navercorp.android.selective.livecommerceviewer.tools.extension

import com.google.gson.Gson
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer

/**
 * Reads this [RequestBody] into a UTF-8 string, or returns an empty string if writing it fails.
 */
fun RequestBody.requestBodyToString(): String {
    // Writing into an in-memory buffer lets the body be read as text without sending it.
    val buffer = Buffer()
    return try {
        writeTo(buffer)
        buffer.readUtf8()
    } catch (e: IOException) {
        // ignore exception
        ""
    }
}

/** This object as a JSON request body, or null if it can't be written as JSON. */
fun Any.toJsonRequestBody(): RequestBody? =
    runCatching { Gson().toJson(this).toRequestBody("application/json; charset=utf-8".toMediaType()) }.getOrNull()
