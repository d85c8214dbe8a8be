/*
 * DEFAULT maps to BASIC: the request line, status and time are logged, but no bodies.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.retrofit

/** How much of each API call an HTTP client writes to the log. */
enum class HttpLogLevel(val level: LoggingInterceptor.Level) {
    DEFAULT(LoggingInterceptor.Level.BASIC),
}
