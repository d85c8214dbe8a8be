/*
 * Formats epoch milliseconds for logs, and parses the date strings and expiries that the play APIs
 * send into epoch milliseconds.
 */
package com.naver.prismplayer.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes a time in milliseconds for the log. */
object DateFormatter {
    /**
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe; it uses
     * the device's default time zone.
     */
    fun format(timeMs: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(timeMs))
}

/** This time in milliseconds as the log writes it. */
fun Long.toDateTimeString(): String = DateFormatter.format(this)

/**
 * The patterns are tried in this order, and strict parsing rejects out-of-range fields such as
 * month 13.
 */
private val dateTimePatterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss")

/** A date and time of a play API ("2024-05-01T20:00:00+09:00", "2024-05-01 20:00:00", "20240501200000") in epoch ms; null when unreadable. */
fun String.toMillis(): Long? = dateTimePatterns.firstNotNullOfOrNull { pattern ->
    runCatching { SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }.parse(this)?.time }.getOrNull()
}

/**
 * Gives the same result as toMillis.
 */
fun String.toTimestamp(): Long? = toMillis()

/** An expiry: epoch seconds (or ms, when it is that large) or a date and time, in epoch ms. */
fun String.toMillisExpire(): Long? = toLongOrNull()?.let { if (it < 100_000_000_000L) it * 1000L else it } ?: toMillis()
