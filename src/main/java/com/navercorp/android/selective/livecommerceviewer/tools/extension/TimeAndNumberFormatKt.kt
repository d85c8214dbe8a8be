/*
 * Formats counts and durations for display and converts between time units on nullable Long
 * values. Most converters return 0 for null input and rely on TimeUnit, whose conversions saturate
 * at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
 */
package com.navercorp.android.selective.livecommerceviewer.tools.extension

import android.content.Context
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import res.R

private const val TEN_THOUSAND: Long = 10000
const val ONE_MILLION = 1000000L
const val HOUR_MINUTE_SECOND_PATTERN = "%02d:%02d:%02d"
const val MINUTE_SECOND_PATTERN = "%02d:%02d"
const val MILLIS_PER_SECOND = 1000

fun formatCount(count: Long?, context: Context, threshold: Long = TEN_THOUSAND): String {
    // A null count is shown as "0" without using either resource pattern.
    if (count == null) return "0"
    
    return if (count >= threshold) {
        val pattern = context.getString(R.string.number_pattern_10000)
        // The count is always divided by TEN_THOUSAND, whatever the threshold is. With the default
        // threshold, 123456 becomes 12.3456 before the pattern rounds it half up.
        formatWithPattern(pattern, count.toDouble() / TEN_THOUSAND)
    } else {
        val pattern = context.getString(R.string.number_pattern_normal)
        formatWithPattern(pattern, count.toDouble())
    }
}

private fun formatWithPattern(pattern: String, number: Double): String {
    val decimalFormat = DecimalFormat(pattern).apply {
        roundingMode = RoundingMode.HALF_UP
    }
    return decimalFormat.format(number)
}

fun formatDuration(long: Long?, roundToSecond: Boolean = false): String {
    long ?: return ""

    // Rounds to the nearest whole second: 61500 ms becomes 61.5, then 62, then 62000 ms. The Float
    // step loses precision for very large values.
    val adjusted = if (roundToSecond) {
        (Math.round(long.toFloat() / MILLIS_PER_SECOND) * MILLIS_PER_SECOND).toLong()
    } else long

    val hours = TimeUnit.MILLISECONDS.toHours(adjusted)
    // Subtracting the whole hours leaves the minutes within the hour. For 3723000 ms this gives 1
    // hour, 62 - 60 = 2 minutes and 3723 - 3600 - 120 = 3 seconds, shown as 01:02:03.
    val minutes = TimeUnit.MILLISECONDS.toMinutes(adjusted) - (60 * hours)
    val seconds =
        TimeUnit.MILLISECONDS.toSeconds(adjusted) - (3600 * hours) - (60 * minutes)

    // Under one hour the hours field is dropped, so 125000 ms is shown as 02:05.
    return if (hours > 0)
        String.format(HOUR_MINUTE_SECOND_PATTERN, hours, minutes, seconds)
    else
        String.format(MINUTE_SECOND_PATTERN, minutes, seconds)
}

// seconds part of the given milliseconds within its minute
fun Long?.getSecondsOfMinute(): Long {
    if (this == null) {
        return 0
    }
    try {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(this)
        // SECONDS.toSeconds returns its input unchanged, and then the whole minutes counted in
        // seconds are subtracted. For example, 125000 ms is 125 s - 120 s = 5.
        return TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.SECONDS.toMinutes(seconds)
        )
    } catch (_: Throwable) {
        return 0
    }
}

fun Long?.daysToMillis(): Long {
    if (this == null) {
        return 0
    }
    try {
        return TimeUnit.DAYS.toMillis(this)
    } catch (_: Throwable) {
        return 0
    }
}

fun Long?.nullIfNegative(): Long? {
    return this?.takeIf { it >= 0 }
}

fun Long?.hoursToMillis(): Long {
    if (this == null) {
        return 0
    }
    try {
        return TimeUnit.HOURS.toMillis(this)
    } catch (_: Throwable) {
        return 0
    }
}

fun Long.millisToSecondsInt(): Int {
    return (this / MILLIS_PER_SECOND).toInt()
}

/**
 * A null receiver is never greater, and any non-null receiver is greater than a null other.
 */
fun Long?.isGreaterThan(other: Long?): Boolean {
    return this != null && (other == null || this > other)
}

fun Long?.isNonZero(): Boolean = !isZeroOrNull()

/**
 * -1 marks a value as unset, just as null does.
 */
fun Long?.isUnset(): Boolean = this == null || this == -1L

fun Long?.isZeroOrNull(): Boolean = this == null || this == 0L

fun Long?.millisToHours(): Long {
    if (this == null) {
        return 0
    }
    try {
        return TimeUnit.MILLISECONDS.toHours(this)
    } catch (_: Throwable) {
        return 0
    }
}

fun Long?.millisToMinutes(): Long {
    if (this == null) {
        return 0
    }
    try {
        return TimeUnit.MILLISECONDS.toMinutes(this)
    } catch (_: Throwable) {
        return 0
    }
}

fun Long?.millisToSeconds(): Long {
    if (this == null) {
        return 0
    }
    try {
        return TimeUnit.MILLISECONDS.toSeconds(this)
    } catch (_: Throwable) {
        return 0
    }
}

fun Long?.minutesToMillis(): Long {
    if (this == null) {
        return 0
    }
    try {
        return TimeUnit.MINUTES.toMillis(this)
    } catch (_: Throwable) {
        return 0
    }
}

fun Long?.secondsToMillis(): Long {
    if (this == null) {
        return 0
    }
    try {
        return TimeUnit.SECONDS.toMillis(this)
    } catch (_: Throwable) {
        return 0
    }
}

/**
 * Groups thousands with the default locale's separator, so 1234567 becomes 1,234,567 in an English
 * locale; null prints 0, the same as formatGroupedNumber.
 */
fun Long?.formatWithCommas(): String {
    return String.format("%,d", this ?: 0L)
}

fun Long?.formatGroupedNumber(): String {
    return "%,d".format(this ?: 0L)
}
