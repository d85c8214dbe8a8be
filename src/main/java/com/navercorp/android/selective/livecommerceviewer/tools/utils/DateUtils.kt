/*
 * Formats and parses dates with fixed patterns in Locale.US, building a new SimpleDateFormat on
 * each call because that class is not thread-safe. All of them use the device's default time zone.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Date keys and times as the viewer stores and shows them. */
object DateUtils {

    private const val DATE_PATTERN = "yyyyMMdd"
    private const val TIME_PATTERN = "HH:mm"
    private const val ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss"

    /** Today as `yyyyMMdd`: the key of once-a-day preferences. */
    fun currentDate(): String = formatDate(Date())

    /**
     * The key is zero-padded to eight digits, so keys compared as strings sort in date order.
     */
    fun formatDate(date: Date): String = SimpleDateFormat(DATE_PATTERN, Locale.US).format(date)

    /**
     * Uses a 24-hour clock with zero padding: 9:05 in the evening reads "21:05".
     */
    fun formatTime(date: Date): String = SimpleDateFormat(TIME_PATTERN, Locale.US).format(date)

    /** Reads an ISO date-time (`yyyy-MM-ddTHH:mm:ss`); a blank or malformed text gives the epoch. */
    fun parseDate(text: String?): Date =
        text?.let { runCatching { SimpleDateFormat(ISO_PATTERN, Locale.US).parse(it) }.getOrNull() } ?: Date(0)

    /** The time from [from] to [to] in milliseconds; negative when [to] comes first. */
    fun getTimeDiff(from: Long, to: Long): Long = to - from
}
