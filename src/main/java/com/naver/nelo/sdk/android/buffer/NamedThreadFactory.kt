/*
 * Creates threads that all carry the given name and only log any uncaught throwable through
 * ContextHolder.logger.
 */
package com.naver.nelo.sdk.android.buffer

import com.naver.nelo.sdk.android.utils.ContextHolder
import java.util.concurrent.ThreadFactory

class NamedThreadFactory(private val threadName: String) : ThreadFactory {

    override fun newThread(r: Runnable): Thread {
        val thr = Thread(r, threadName)
        // A per-thread handler takes precedence over the default one, so CrashHandler does not see
        // these exceptions.
        thr.uncaughtExceptionHandler = UncaughtExceptionLogger()
        return thr
    }

    private class UncaughtExceptionLogger : Thread.UncaughtExceptionHandler {

        override fun uncaughtException(thread: Thread, throwable: Throwable) {
            ContextHolder.logger.logError("ThreadPoolException: thread = $thread", throwable)
        }

    }
}
