/*
 * Captures one log call's arguments and, when run on the consumer pool, builds the log record and
 * passes it to FlushManager. size gives the memory estimate that EventBuffer and MaxMemQueue add
 * when queuing the task and subtract when removing it.
 */
package com.naver.nelo.sdk.android.buffer

import com.naver.nelo.sdk.android.LogLevel
import com.naver.nelo.sdk.android.flush.FlushManager
import com.naver.nelo.sdk.android.log.LogDefaults
import com.naver.nelo.sdk.android.log.LogType
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.ContextHolder

internal class LogTask(
    private val reportServer: String,
    private val copyAttrsAdd: Map<String, Any?>,
    private val copyAttrsRemove: Set<String>,
    private val timestamp: Long?,
    private val localAttributes: Map<String, *>,
    private val level: LogLevel,
    private val msg: String,
    private val throwable: Throwable?

) : Runnable {

    val size: Long
        get() {
            // Counts characters, not bytes: each attribute key and value string, plus msg;
            // copyAttrsRemove and throwable are not counted. For {"k": 12} and msg "hello" the
            // result is 1 + 2 + 5 = 8. It is recomputed on every read.
            var mem = 0L
            for ((key, value) in copyAttrsAdd) {
                mem += key.length.toLong() + value.toString().length.toLong()
            }
            for ((key, value) in localAttributes) {
                mem += key.length.toLong() + value.toString().length.toLong()
            }
            mem += msg.length.toLong()
            return mem
        }

    override fun run() {
        try {
            val log = LogDefaults.createLog(
                reportServer,
                LogType.NORMAL,
                copyAttrsAdd,
                copyAttrsRemove,
                timestamp,
                localAttributes,
                level,
                msg,
                throwable
            )
            FlushManager.addLog(log)
        } catch (e: Throwable) {
            // Any failure, including an Error, is only logged and does not propagate out of run.
            NeloLogger.logError(ContextHolder.getInternalLogger(), "NeloLogRunnable, handleLog error", e)
        }
    }


}
