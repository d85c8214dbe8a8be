/*
 * Implements LogHandler by doing nothing except emitting an internal warning through NeloLogger on
 * every call. A logger wired to it drops logs and attribute changes while still signalling that
 * its setup went wrong.
 */
package com.naver.nelo.sdk.android.logger.loghandler

import com.naver.nelo.sdk.android.LogLevel
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.ContextHolder

internal class NoOpLogHandler : LogHandler {
    override fun handleLog(
        level: LogLevel,
        message: String,
        throwable: Throwable?,
        localAttributes: Map<String, *>,
        time: Long?
    ) {
        // The level, message, throwable, attributes and time passed in are discarded; only this
        // warning is recorded.
        NeloLogger.logInternalWarning(
            ContextHolder.getContext(),
            "NoOpLogHandler handleLog, It's a no op log handler! There may be something wrong when building the logger"
        )
    }

    override fun addAttribute(key: String, value: String?) {
        NeloLogger.logInternalWarning(
            ContextHolder.getContext(),
            "NoOpLogHandler addAttribute, It's a no op log handler! There may be something wrong when building the logger"
        )
    }

    override fun removeAttribute(key: String) {
        NeloLogger.logInternalWarning(
            ContextHolder.getContext(),
            "NoOpLogHandler removeAttribute, It's a no op log handler! There may be something wrong when building the logger"
        )
    }

    override fun getAttribute(key: String): String? {
        NeloLogger.logInternalWarning(
            ContextHolder.getContext(),
            "NoOpLogHandler getAttribute, It's a no op log handler! There may be something wrong when building the logger"
        )
        // No attributes are kept, so every lookup returns null, including "logLevel".
        return null
    }
}
