/*
 * An OkHttp interceptor that logs each call through logging.Logger at the detail its level sets.
 * setLevel takes effect from the next call, because level is read inside intercept. It never
 * changes the request or the response, and a failed call is logged and its exception rethrown.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.retrofit

import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Writes each API call to the app log: at BASIC the request line and the response status and
 * time, at BODY also the request body and the start of the response body.
 */
class LoggingInterceptor : Interceptor {
    enum class Level { NONE, BASIC, BODY }

    private var level = Level.BASIC

    fun setLevel(level: Level) {
        this.level = level
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // NONE skips both the logging and the timing.
        if (level == Level.NONE) return chain.proceed(request)

        // Only at BODY is the request body copied into a buffer and read as UTF-8; a request with
        // no body logs its line alone.
        val requestBody = request.body?.takeIf { level == Level.BODY }?.let { body ->
            Buffer().also { body.writeTo(it) }.readUtf8()
        }
        Logger.info(TAG, "--> ${request.method} ${request.url}" + (requestBody?.let { "\n$it" } ?: ""))

        val startNs = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Logger.error(TAG, "<-- HTTP FAILED: ${request.url} ${e.message}", e)
            // Rethrown so the caller sees the same failure it would without the logger.
            throw e
        }
        // Integer division drops the remainder: 1,999,999 ns logs as 1ms.
        val tookMs = (System.nanoTime() - startNs) / 1_000_000
        // peekBody copies at most 64 KiB without consuming the response, so the caller can still
        // read the whole body.
        val responseBody = if (level == Level.BODY) "\n" + response.peekBody(MAX_BODY_BYTES).string() else ""
        Logger.info(TAG, "<-- ${response.code} ${request.url} (${tookMs}ms)$responseBody")
        return response
    }

    companion object {
        private const val TAG = "LoggingInterceptor"
        private const val MAX_BODY_BYTES = 64L * 1024
    }
}
