package com.naver.prismplayer.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Writes a time in milliseconds for the log. */
object DateFormatter {
    fun format(timeMs: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date(timeMs))
}

/** This time in milliseconds as the log writes it. */
fun Long.toDateTimeString(): String = DateFormatter.format(this)
