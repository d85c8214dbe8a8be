/*
 * Records named start times in a synchronized map; on end, it logs the span on the monotonic clock
 * and returns it.
 */
package com.naver.prismplayer.utils

import android.os.SystemClock
import com.naver.prismplayer.logger.Logger

/**
 * Times the steps of starting playback (decoder start, first frame, ...): [begin] and [end] a
 * named section, in [now]'s clock; each finished section is logged with its length.
 */
class PlaybackTrace {
    @Volatile
    var isEnabled: Boolean = false

    private val started = HashMap<String, Long>()

    @Synchronized
    fun begin(name: String, startMs: Long = now) {
        // While disabled nothing is recorded, so the matching end returns null; beginning a name
        // again overwrites its start.
        if (isEnabled) started[name] = startMs
    }

    @Synchronized
    fun end(name: String): Long? {
        // The start is removed, so a second end of the same name returns null.
        val start = started.remove(name) ?: return null
        val elapsed = now - start
        Logger.d(TAG, "$name: ${elapsed}ms")
        return elapsed
    }

    companion object {
        private const val TAG = "PlaybackTrace"

        @JvmStatic
        val shared = PlaybackTrace()

        @JvmStatic
        val now: Long
            get() = SystemClock.elapsedRealtime()
    }
}
