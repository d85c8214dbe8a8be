/*
 * createLog layers the attributes into one JSONObject, then writes the body, level name and time
 * last so no attribute can replace them. It wraps the resulting string in a NeloLog.
 */
package com.naver.nelo.sdk.android.log

import android.util.Log
import com.naver.nelo.sdk.android.LogLevel
import org.json.JSONObject

/**
 * Builds the JSON body of a log event from the logger's attributes, the device attributes, the
 * call's own attributes and the message.
 */
internal object LogDefaults {

    fun createLog(
        reportServer: String,
        logType: LogType,
        attributesToAdd: Map<String, Any?>,
        attributesToRemove: Set<String>,
        timestamp: Long?,
        localAttributes: Map<String, *>,
        level: LogLevel,
        message: String,
        throwable: Throwable?
    ): NeloLog {
        // A null timestamp means now, and the same time goes into both the JSON and the NeloLog.
        val time = timestamp ?: System.currentTimeMillis()
        val json = JSONObject()
        // Later sources win: device attributes, then the logger's, then the call's own.
        for (key in LogAttributeStore.KEYS) {
            // org.json removes a key that is put with a null value, so a missing device attribute
            // is left out rather than written as null.
            if (key !in attributesToRemove) json.put(key, LogAttributeStore.getAttribute(key))
        }
        for ((key, value) in attributesToAdd) {
            if (key !in attributesToRemove) json.put(key, value)
        }
        // attributesToRemove does not apply here, so a call can still set a removed key.
        for ((key, value) in localAttributes) json.put(key, value)
        json.put(LogKeys.BODY, message)
        json.put(LogKeys.LOG_LEVEL, level.name)
        json.put(LogKeys.LOG_TIME, time)
        if (throwable != null) {
            json.put(LogKeys.EXCEPTION, Log.getStackTraceString(throwable))
            json.put(LogKeys.EXCEPTION_TYPE, throwable.javaClass.name)
            // Only the immediate cause's toString is stored; the stack trace string above already
            // holds the whole cause chain.
            throwable.cause?.let { json.put(LogKeys.CAUSE, it.toString()) }
        }
        return NeloLog(json.toString(), reportServer, logType, time)
    }

    /** An empty event, the size of the smallest log. */
    fun defaultLog(): NeloLog = NeloLog("{}", "", LogType.NORMAL, System.currentTimeMillis())
}
