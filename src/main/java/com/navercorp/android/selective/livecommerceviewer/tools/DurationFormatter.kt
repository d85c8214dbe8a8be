package com.navercorp.android.selective.livecommerceviewer.tools

import com.navercorp.android.selective.livecommerceviewer.tools.extension.parseLongOrZero
import com.navercorp.android.selective.livecommerceviewer.tools.extension.parseLongOrZeroHours
import com.navercorp.android.selective.livecommerceviewer.tools.extension.parseLongOrZeroVariant
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

internal object DurationFormatter {

    /**
     * Shared builder and formatter make formatDuration unsafe for concurrent callers.
     */
    private val builder = StringBuilder()
    private val formatter = Formatter(builder, Locale.getDefault())

    fun parseDuration(str: String?): Long {
        if (str.isNullOrBlank()) return 0L
        var durationMillis = 0L

        // Fields are read from the right: seconds, minutes, hours. Each part is scaled to
        // milliseconds before it is added, and a fourth or later field is ignored.
        str.split(":").reversed().forEachIndexed { index, s ->
            when (index) {
                0 -> {
                    // second
                    durationMillis += s.parseLongOrZeroVariant()
                }

                1 -> {
                    // minute
                    durationMillis += s.parseLongOrZero()
                }

                2 -> {
                    // hour
                    durationMillis += s.parseLongOrZeroHours()
                }
            }
        }

        return durationMillis
    }

    /**
     * 입력된 밀리초 값을 반올림한 초 단위로 환산해 "mm:ss" 또는 "h:mm:ss" 형식으로 변환한다.
     * @param durationMilliSec 변환할 시간(밀리초 기준).
     * @return "mm:ss" 또는 "h:mm:ss" 형태의 문자열
     */
    fun formatDuration(durationMilliSec: Long) = run {
        // Rounds to the nearest whole second. For example, 1,499 ms gives 1 and 1,500 ms gives 2.
        var elapsedTimeMilliSec = TimeUnit.MILLISECONDS.toSeconds((durationMilliSec + 500) / 1000 * 1000)
        val seconds = TimeUnit.SECONDS.toSeconds(elapsedTimeMilliSec) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.SECONDS.toMinutes(elapsedTimeMilliSec)
        )
        val minutes = TimeUnit.SECONDS.toMinutes(elapsedTimeMilliSec) - TimeUnit.HOURS.toMinutes(
            TimeUnit.SECONDS.toHours(elapsedTimeMilliSec)
        )
        val hour = TimeUnit.SECONDS.toHours(elapsedTimeMilliSec)
        // Clears the previous result, because the formatter appends to the shared builder.
        builder.setLength(0)

        // The hour is shown only when non-zero, e.g. 3,725 s gives "1:02:05" and 125 s gives
        // "02:05".
        if (hour > 0) {
            formatter.format("%d:%02d:%02d", hour, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }
}
