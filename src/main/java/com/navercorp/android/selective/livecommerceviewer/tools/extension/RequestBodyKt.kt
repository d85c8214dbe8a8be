package com.navercorp.android.selective.livecommerceviewer.tools.extension

import java.io.IOException
import okhttp3.RequestBody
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
