/*
 * Stand-in for the statistics SDK's click client (see StatLogConfig): queues click events and
 * posts them, as one JSON batch, to the collector URL.
 */
package com.nhncorp.nstatlog.ace

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

class AceClient(
    val serverUrl: String,
    private val appName: String,
    private val packageName: String,
    private val client: OkHttpClient = OkHttpClient(),
) {
    private val pending = mutableListOf<JSONObject>()

    /** Queues one click event; a full batch is sent at once. */
    fun sendClick(category: String?, action: String?, label: String?) {
        val full = synchronized(pending) {
            pending += JSONObject()
                .put("category", category.orEmpty())
                .put("action", action.orEmpty())
                .put("label", label.orEmpty())
                .put("time", System.currentTimeMillis())
            pending.size >= BATCH_SIZE
        }
        if (full) flush()
    }

    /** Posts every queued event; events of a failed post are queued again for the next flush. */
    fun flush() {
        val batch = synchronized(pending) { pending.toList().also { pending.clear() } }
        if (batch.isEmpty()) return
        val body = JSONObject()
            .put("app", appName)
            .put("package", packageName)
            .put("events", JSONArray(batch))
            .toString()
            .toRequestBody(JSON)
        client.newCall(Request.Builder().url(serverUrl).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = requeue(batch)

            override fun onResponse(call: Call, response: Response) {
                response.use { if (!it.isSuccessful) requeue(batch) }
            }
        })
    }

    private fun requeue(batch: List<JSONObject>) {
        synchronized(pending) { pending.addAll(0, batch) }
    }

    companion object {
        private const val BATCH_SIZE = 20
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
