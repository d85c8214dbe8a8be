/*
 * Turns logger calls into queued log records for one report server, merging a per-handler
 * attribute map, a set of attribute keys to strip and the call's own attributes. handleLog filters
 * by level, truncates long messages and queues a LogTask on EventBuffer. handleSessionLog queues a
 * task that builds a normal log and hands it to FlushManager. Crash logs skip the queue and are
 * added and flushed at once. Attribute edits and the copies taken for each log share the instance
 * lock, so each record carries the attribute state of one moment.
 */
package com.naver.nelo.sdk.android.logger.loghandler

import com.naver.nelo.sdk.android.LogLevel
import com.naver.nelo.sdk.android.buffer.EventBuffer
import com.naver.nelo.sdk.android.buffer.LogTask
import com.naver.nelo.sdk.android.flush.FlushManager
import com.naver.nelo.sdk.android.log.LogAttributeStore
import com.naver.nelo.sdk.android.log.LogDefaults
import com.naver.nelo.sdk.android.log.LogType
import com.naver.nelo.sdk.android.log.NeloLog
import com.naver.nelo.sdk.android.logger.NeloLogger
import com.naver.nelo.sdk.android.utils.ContextHolder
import java.util.concurrent.ConcurrentHashMap

/**
 * addAttribute and removeAttribute move a key between attributesToAdd and attributesToRemove, so
 * after either call the key is in exactly one of them.
 */
internal class BufferedLogHandler(
    private val reportServer: String,
    private var logLevel: LogLevel = LogLevel.DEBUG,
    private val attributesToAdd: ConcurrentHashMap<String, Any?> = ConcurrentHashMap(),
    private val attributesToRemove: MutableSet<String>,
    private val nextHandler: LogHandler? = null
) : LogHandler {

    override fun handleLog(
        level: LogLevel,
        message: String,
        throwable: Throwable?,
        localAttributes: Map<String, *>,
        time: Long?
    ) {
        try {
            val localAttributesForSend = localAttributes
            // The next handler gets every log before this handler's level check, so a record
            // dropped here can still be handled there.
            nextHandler?.handleLog(level, message, throwable, localAttributesForSend, time)
            synchronized(this) {
                // A log whose level priority is below the configured level's priority is reported
                // as an internal error and dropped, not queued.
                if (level.priority < logLevel.priority) {
                    NeloLogger.logInternalError(
                        ContextHolder.getContext(),
                        "The log's level is lower than the logger setting, ignored"
                    )
                    return
                }
                var messageForSend = message
                // Messages longer than 512000 characters are truncated
                if (messageForSend.length > 512000) {
                    NeloLogger.logInternalError(
                        ContextHolder.getContext(),
                        "The msg is too long, maximum supported length 512000, " +
                            "msg Length: ${message.length}"
                    )
                    // A 600000-character message keeps its first 512000 characters, while the
                    // error above still reports the original length 600000.
                    messageForSend = messageForSend.substring(0, 512000)
                }
                // Copies are taken under the lock, so the queued task keeps the attributes as they
                // were at this call even if addAttribute or removeAttribute run before the task
                // does.
                val attributesForSend = attributesToAdd.toMap()
                val attributesToRemoveForSend = attributesToRemove.toSet()
                EventBuffer.addTrackEventTask(
                    LogTask(
                        reportServer,
                        attributesForSend,
                        attributesToRemoveForSend,
                        time,
                        localAttributesForSend,
                        level,
                        messageForSend,
                        throwable
                    )
                )
            }
        } catch (t: Throwable) {
            NeloLogger.logInternalError(ContextHolder.getContext(), "handleLog, handleLog error", t)
        }
    }

    override fun addAttribute(key: String, value: String?) {
        try {
            synchronized(this) {
                // ConcurrentHashMap rejects null values, so a null is stored as the text "null";
                // clearing the key from the removal set lets getAttribute see it again.
                attributesToAdd[key] = value ?: "null"
                attributesToRemove.remove(key)
            }
        } catch (t: Exception) {
            NeloLogger.logInternalError(ContextHolder.getContext(), "addAttribute error", t)
        }
    }

    fun containsAttribute(key: String): Boolean {
        return attributesToAdd.containsKey(key)
    }

    /**
     * Builds a FATAL crash log from a copy of the current attributes with no explicit time; it
     * neither queues nor sends it.
     */
    fun buildCrashLog(
        message: String,
        throwable: Throwable?,
        localAttributes: Map<String, Any?> = emptyMap(),
    ): NeloLog {
        return synchronized(this) {
            LogDefaults.createLog(
                reportServer,
                LogType.CRASH,
                attributesToAdd.toMap(),
                attributesToRemove.toSet(),
                null,
                localAttributes,
                LogLevel.FATAL,
                message,
                throwable
            )
        }

    }

    fun sendCrashLog(
        message: String,
        throwable: Throwable?,
        localAttributes: Map<String, Any?> = emptyMap(),
    ) {
        // The JVM monitor is reentrant, so buildCrashLog re-entering the lock does not block; the
        // log goes straight to FlushManager and is flushed now instead of waiting on EventBuffer.
        synchronized(this) {
            val crashLog = buildCrashLog(message, throwable, localAttributes)
            FlushManager.addLog(crashLog)
            FlushManager.flush()
        }
    }

    /**
     * Lookup order: the key "logLevel" returns the current level, a key marked removed returns
     * null even if LogAttributeStore holds it, a key set here returns its value as text, and
     * anything else falls back to LogAttributeStore outside the lock.
     */
    override fun getAttribute(key: String): String? {
        try {
            synchronized(this) {
                if ("logLevel" == key) {
                    return logLevel.toString()
                }
                if (attributesToRemove.contains(key)) {
                    return null
                }
                if (attributesToAdd.containsKey(key)) {
                    return attributesToAdd[key].toString()
                }
            }
            return LogAttributeStore.getAttribute(key)
        } catch (t: Exception) {
            NeloLogger.logInternalError(ContextHolder.getContext(), "removeAttribute error", t)
            return null
        }
    }

    /**
     * Unlike handleLog, no level filter or truncation is applied; the log is built later on
     * EventBuffer from attribute copies taken now, and only added to FlushManager, not flushed.
     */
    fun handleSessionLog(
        level: LogLevel,
        message: String,
        localAttributes: Map<String, *>
    ) {
        try {
            synchronized(this) {
                val innerAttributesToAdd = attributesToAdd.toMap()
                val innerAttributesToRemove = attributesToRemove.toSet()
                EventBuffer.addTrackEventTask(Runnable {
                    try {
                        val log = LogDefaults.createLog(
                            reportServer,
                            LogType.NORMAL,
                            innerAttributesToAdd,
                            innerAttributesToRemove,
                            null,
                            localAttributes,
                            level,
                            message,
                            null
                        )
                        FlushManager.addLog(log)
                    } catch (t: Throwable) {
                        // This runs when EventBuffer executes the task, after the method has
                        // returned, so it needs its own catch.
                        NeloLogger.logInternalError(
                            ContextHolder.getContext(),
                            "addTrackEventTask, handleSessionLog error",
                            t
                        )
                    }
                })
            }
        } catch (t: Throwable) {
            NeloLogger.logInternalError(ContextHolder.getContext(), "handleSessionLog, handleSessionLog error", t)
        }
    }

    fun setLogLevel(logLevel: LogLevel?) {
        if (logLevel != null) {
            try {
                this.logLevel = logLevel
            } catch (t: Exception) {
                NeloLogger.logInternalError(ContextHolder.getContext(), "setLogLevel, error", t)
            }
        }
    }

    override fun removeAttribute(key: String) {
        try {
            synchronized(this) {
                attributesToAdd.remove(key)
                attributesToRemove.add(key)
            }
        } catch (t: Exception) {
            NeloLogger.logInternalError(ContextHolder.getContext(), "removeAttribute error", t)
        }
    }

    fun getAttributeCount(): Int {
        return attributesToAdd.size
    }
}
