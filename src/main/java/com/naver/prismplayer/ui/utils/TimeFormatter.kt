/*
 * Formats and parses player times. The companion parses and formats live timestamps using one
 * SimpleDateFormat with a numeric zone offset in the US locale, shared by all callers. Each
 * instance reuses one StringBuilder and Formatter for elapsed time and duration, clearing the
 * builder before formatting. Calls on the same instance therefore share that buffer.
 */
package com.naver.prismplayer.ui.utils

import android.content.Context
import com.naver.prismplayer.ui.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

class TimeFormatter {

    companion object TimeFormatterCompanion {
        private val liveTimeFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)

        @Throws(ParseException::class)
        fun parseLiveTime(timeString: String): Long {
            // A null parse result becomes 0L. Text that does not match the pattern throws
            // ParseException.
            return liveTimeFormat.parse(timeString)?.time ?: 0L
        }

        fun formatLiveTime(time: Long): String = liveTimeFormat.format(Date(time))
    }

    private val builder = StringBuilder()
    /**
     * The Formatter appends into builder, which is why each method calls setLength(0) before
     * formatting.
     */
    private val formatter = Formatter(builder, Locale.getDefault())

    // Rounds to the nearest second and formats as [H:]mm:ss
    fun formatElapsedTime(timeMs: Long): String {
        // Adding 500 ms and then truncating to whole seconds rounds to the nearest second: 59,500
        // ms becomes 60 s and shows "01:00", while 59,499 ms shows "00:59".
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds((timeMs + 500) / 1000 * 1000)
        val seconds = TimeUnit.SECONDS.toSeconds(totalSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(totalSeconds))
        val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(totalSeconds))
        val hours = TimeUnit.SECONDS.toHours(totalSeconds)
        builder.setLength(0)
        // At one hour or more, the hours field is unpadded: 3,725,000 ms gives "1:02:05". Below
        // one hour, only minutes and seconds are shown.
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    fun formatStartDate(context: Context, startTime: Date): String {
        // The pattern comes from a string resource and is applied in the default locale; a new
        // formatter is built on each call.
        return SimpleDateFormat(
            context.getString(R.string.start_date_format),
            Locale.getDefault()
        ).format(startTime)
    }


    fun formatDuration(timeMs: Long): String {
        // Unlike formatElapsedTime, this truncates and always shows padded hours: 59,999 ms gives
        // "00:00:59".
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(timeMs)
        val seconds = TimeUnit.SECONDS.toSeconds(totalSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(totalSeconds))
        val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(totalSeconds))
        val hours = TimeUnit.SECONDS.toHours(totalSeconds)
        builder.setLength(0)
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
    }

}
