/*
 * NeloLogger checks attribute keys and values, then passes log events to a LogHandler. Each public
 * log method picks a LogLevel and goes through handleLog, which filters the per-call attributes
 * before giving them to the handler. Persistent attributes go through addAttributeChecked before
 * they reach handler.addAttribute. The level, session and crash features work only when the
 * handler is a BufferedLogHandler; otherwise they log a warning and do nothing. Most entry points
 * catch Exception and report it through INTERNAL_LOGGER instead of throwing, and the companion
 * object sends calls either to a given logger or to INTERNAL_LOGGER.
 */
package com.naver.nelo.sdk.android.logger

import com.naver.nelo.sdk.android.LogLevel
import com.naver.nelo.sdk.android.SessionMode
import com.naver.nelo.sdk.android.log.NeloLog
import com.naver.nelo.sdk.android.logger.loghandler.BufferedLogHandler
import com.naver.nelo.sdk.android.logger.loghandler.LogHandler
import com.naver.nelo.sdk.android.utils.INTERNAL_LOGGER
import com.naver.nelo.sdk.android.utils.StringUtils
import com.naver.nelo.sdk.android.utils.describe
import kotlin.jvm.JvmOverloads

/**
 * NELO2 Logger.
 */
@Suppress("unused")
open class NeloLogger(
    /**
     * Handler that receives the log events.
     */
    val handler: LogHandler
) {
    /**
     * Builder.build calls super.build() before logInitEvent(), so the init event is logged only
     * after the base builder's build step. It then returns the logger property that BaseBuilder
     * holds.
     */
    class Builder : BaseBuilder<Builder> {
        override fun build(): NeloLogger {
            super.build()
            logInitEvent()
            return logger
        }

        /**
         * Constructor.
         *
         * @param reportServer    URL the logs are uploaded to.
         * @param txtToken        Uniquiely generated project token.
         * @param projectVersion  Application version.
         */
        constructor(
            reportServer: String?, txtToken: String?,
            projectVersion: String?
        ) : super(reportServer, txtToken, projectVersion) {
        }
    }

    /**
     * Add attributes to your log events with key-value.
     *
     * @param key   The key set to attribute. Maximum length 64 characters.
     * @param value The value to set to attribute. Maximum length 30,720 characters.
     */
    fun addAttribute(key: String?, value: String?) {
        // The public entry always rejects reserved words. Only setUserId calls addAttributeChecked
        // with filtering turned off.
        addAttributeChecked(key, value, true)
    }

    /**
     * Checks run in order, and the first one that fails logs an error and returns without touching
     * the handler. A null value passes every check and is handed to the handler as null. A value
     * longer than 30720 characters is cut to its first 30720; for example, a 40000-character value
     * stores 30720 characters and logs length 40000.
     */
    fun addAttributeChecked(
        key: String?,
        value: String?,
        filterRestrictedWord: Boolean = true,
    ) {
        try {
            INTERNAL_LOGGER.logInfo("Logger.addAttribute, {$key, $value}")
            if (key == null) {
                INTERNAL_LOGGER.logError("addAttribute, key null will be ignored")
                return
            }
            if (key.length > 64) {
                INTERNAL_LOGGER.logError(
                    "The key [" + describe(key) + "] name is too long, maximum supported length 64"
                )
                return
            }
            // The 20-attribute cap is enforced only for BufferedLogHandler. When the handler
            // already holds 20 attributes, a key it already contains is still accepted, because
            // that call overwrites a value instead of adding a new one.
            if (handler is BufferedLogHandler && handler.getAttributeCount() >= 20 && !handler.containsAttribute(
                    key
                )
            ) {
                INTERNAL_LOGGER.logError("Logger can't contain more than 20 custom attrs, $key ignored")
                return
            }
            // When filterRestrictedWord is false, only this check is skipped; the length, cap and
            // identifier checks still apply.
            if (filterRestrictedWord && StringUtils.isReservedWord(key)) {
                INTERNAL_LOGGER.logError("The key [$key] can not be override in logger!")
                return
            }
            if (!StringUtils.isValidIdentifier(key)) {
                INTERNAL_LOGGER.logError("Logger key [$key] is invalid!")
                return
            }
            if (value != null && value.length > 30720) {
                handler.addAttribute(key, value.substring(0, 30720))
                INTERNAL_LOGGER.logError(
                    "The attr value is too long, maximum supported length 30720 attr: "
                            + key + ", value length: " + value.length
                )
            } else {
                handler.addAttribute(key, value)
            }
        } catch (e: Exception) {
            INTERNAL_LOGGER.logWarn("addAttribute error", e)
        }
    }

    /**
     * Only a BufferedLogHandler can change its level. A null logLevel is passed through to it
     * unchanged.
     */
    fun setLogLevel(logLevel: LogLevel?) {
        try {
            INTERNAL_LOGGER.logInfo("Logger.setLogLevel logLevel = $logLevel")
            if (handler !is BufferedLogHandler) {
                INTERNAL_LOGGER.logWarn("setLogLevel, The Logger has no NeloLogHandler")
                return
            }
            handler.setLogLevel(logLevel)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logError("Logger setLogLevel error", e)
        }
    }

    /**
     * Passes a log event to the handler.
     *
     * @param level        Indicates the severity level.
     * @param message Message of the log event.
     * @param throwable Throwable object. An exception that you want to log.
     * @param localAttributes Local key-value attrs to append to the log, maximum 20.
     * The key maximum length is 64, the value maximum length is 30,720 characters.
     */
    protected open fun handleLog(
        level: LogLevel,
        message: String,
        throwable: Throwable?,
        localAttributes: Map<String?, Any?>,
        timestamp: Long? = System.currentTimeMillis()
    ) {
        // The timestamp default is evaluated on each call, and the log* methods never pass one, so
        // events carry the time handleLog was called. Filtering runs inside the try, so its
        // failures are also logged as a warning instead of being thrown.
        try {
            if (localAttributes.isNotEmpty()) {
                INTERNAL_LOGGER.logInfo("handleLog, localAttributes = $localAttributes")
            }
            val localMap = filterLocalAttributes(localAttributes)
            handler.handleLog(level, message, throwable, localMap, timestamp)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logWarn("handle log error", e)
        }
    }

    fun handleSessionLog(
        neloEvent: String,
        message: String,
        sessionMode: SessionMode
    ) {
        try {
            if (handler !is BufferedLogHandler) {
                INTERNAL_LOGGER.logWarn("handleSessionLog, The Logger has no NeloLogHandler")
                return
            }
            // The map is built here and does not go through filterLocalAttributes. It always
            // carries logType "NeloInit" and the event name, and it adds SessionSaved only for
            // SEND_WITH_SAVE. The level is always DEBUG.
            val localMap: MutableMap<String, Any> =
                HashMap()
            localMap["logType"] = "NeloInit"
            localMap["NeloEvent"] = neloEvent
            if (sessionMode == SessionMode.SEND_WITH_SAVE) {
                localMap["SessionSaved"] = "true"
            }
            handler.handleSessionLog(LogLevel.DEBUG, message, localMap)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logWarn("handleSessionLog error", e)
        }
    }

    /**
     * Handle the log events upon crash.
     */
    fun handleCrash(message: String, throwable: Throwable? = null) {
        // The crash is sent only through a BufferedLogHandler. For any other handler, the call
        // logs a warning and returns.
        try {
            if (handler !is BufferedLogHandler) {
                INTERNAL_LOGGER.logWarn("handleCrash, The Logger has no NeloLogHandler")
                return
            }
            handler.sendCrashLog(message, throwable)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logWarn("handleCrash error", e)
        }
    }

    /**
     * Generate crash log.
     *
     * @param throwable For stack trace, may set `null`
     *
     * @return Return [NeloLog] instance representing crash log.
     */
    fun handleGenerateCrashLog(message: String, throwable: Throwable? = null): NeloLog? {
        // The method returns null in two cases: the handler is not a BufferedLogHandler, or
        // building the crash log throws.
        try {
            if (handler !is BufferedLogHandler) {
                INTERNAL_LOGGER.logWarn("handleGenerateCrashLog, The Logger has no NeloLogHandler")
                return null
            }
            return handler.buildCrashLog(message, throwable)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logWarn("handleGenerateCrashLog error", e)
        }
        return null
    }

    fun setUserId(userId: String?) {
        try {
            INTERNAL_LOGGER.logInfo("Logger.setUserId userId = $userId")
            // The key "UserId" skips the reserved-word check but must still pass the length, cap
            // and identifier checks. A null userId reaches the handler as a null value.
            addAttributeChecked("UserId", userId, false)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logError("Logger setUserId error", e)
        }
    }

    /**
     * Remove the attribute from current log.
     *
     * @param key The attribute name to remove.
     */
    fun removeAttribute(key: String?) {
        // This call sits outside the try block, unlike the internal logging in the other methods.
        INTERNAL_LOGGER.logInfo("Logger.removeAttribute, key = $key")
        try {
            if (key == null) {
                INTERNAL_LOGGER.logError("removeAttribute, the key is null")
                return
            }
            // Removal is refused by isRestrictedWord, which is a different check from the
            // isReservedWord test used when adding.
            if (StringUtils.isRestrictedWord(key)) {
                INTERNAL_LOGGER.logError("The key [$key] can not be removed in logger!")
                return
            }
            handler.removeAttribute(key)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logWarn("removeAttribute error", e)
        }
    }

    /**
     * Get the corresponding attribute value according to the incoming key from current log.
     *
     * @param key The attribute name to get.
     */
    fun getAttribute(key: String?): String? {
        try {
            if (key == null) {
                INTERNAL_LOGGER.logError("getAttribute, the key is null")
                return null
            }
            return handler.getAttribute(key)
        } catch (e: Exception) {
            INTERNAL_LOGGER.logWarn("getAttribute error", e)
        }
        return null
    }

    /**
     * The method builds a new map and walks the input keys in the map's iteration order. It skips
     * null, overlong, reserved and invalid keys one at a time, each with its own error log. For
     * example, with 25 valid keys, the first 20 are kept, the 21st triggers the break, and the
     * last 4 are dropped without being checked.
     */
    private fun filterLocalAttributes(localAttributesMap: Map<String?, Any?>): Map<String, Any?> {
        val localMap: MutableMap<String, Any?> =
            HashMap()
        for (localAttr in localAttributesMap.keys) {
            if (localAttr == null) {
                INTERNAL_LOGGER.logError("filterLocalMap, key null will be ignored")
                continue
            }
            // Once the limit is reached, the remaining keys are skipped
            if (localMap.size >= 20 && !localMap.containsKey(localAttr)) {
                INTERNAL_LOGGER.logError("localAttributes can't contain more than 20 attrs, key [$localAttr] ignored")
                break
            }
            if (localAttr.length > 64) {
                INTERNAL_LOGGER.logError(
                    "The key [" + describe(
                        localAttr
                    ) + "] name is too long, maximum supported length 64"
                )
                continue
            }
            if (StringUtils.isReservedWord(localAttr)) {
                INTERNAL_LOGGER.logError("The key [$localAttr] can not be override!")
                continue
            }
            if (!StringUtils.isValidIdentifier(localAttr)) {
                INTERNAL_LOGGER.logError("[handleLog] The key [$localAttr] is invalid!")
                continue
            }
            // The length test uses toString(), so any object counts by its text form. A truncated
            // value is stored as a String, while a value within the limit keeps its original
            // object type.
            if (localAttributesMap[localAttr] != null && localAttributesMap[localAttr].toString().length > 30720) {
                localMap[localAttr] = localAttributesMap[localAttr].toString().substring(0, 30720)
                INTERNAL_LOGGER.logError(
                    "[handleLog] The attr value is too long, maximum supported length 30720 attr: "
                            + localAttr + ", value Length: "
                            + localAttributesMap[localAttr].toString().length
                )
                continue
            } else {
                // A null value is stored as the string "null", so the handler never receives null
                // values from this map.
                localMap[localAttr] = localAttributesMap[localAttr] ?: "null"
            }
        }
        return localMap
    }

    @JvmOverloads
    fun logDebug(message: String?, throwable: Throwable? = null, attributes: Map<String?, Any?> = emptyMap()) {
        handleLog(LogLevel.DEBUG, message.toString(), throwable, attributes)
    }

    @JvmOverloads
    fun logCrash(message: String?, throwable: Throwable? = null, attributes: Map<String?, Any?> = emptyMap()) {
        handleLog(LogLevel.FATAL, message.toString(), throwable, attributes)
    }

    @JvmOverloads
    fun logError(message: String?, throwable: Throwable? = null, attributes: Map<String?, Any?> = emptyMap()) {
        handleLog(LogLevel.ERROR, message.toString(), throwable, attributes)
    }

    @JvmOverloads
    fun logInfo(message: String?, throwable: Throwable? = null, attributes: Map<String?, Any?> = emptyMap()) {
        handleLog(LogLevel.INFO, message.toString(), throwable, attributes)
    }

    @JvmOverloads
    fun logVerbose(message: String?, throwable: Throwable? = null, attributes: Map<String?, Any?> = emptyMap()) {
        handleLog(LogLevel.VERBOSE, message.toString(), throwable, attributes)
    }

    @JvmOverloads
    fun logWarn(message: String?, throwable: Throwable? = null, attributes: Map<String?, Any?> = emptyMap()) {
        handleLog(LogLevel.WARN, message.toString(), throwable, attributes)
    }

    @JvmOverloads
    fun logWtf(message: String?, throwable: Throwable? = null, attributes: Map<String?, Any?> = emptyMap()) {
        handleLog(LogLevel.ASSERT, message.toString(), throwable, attributes)
    }

    companion object {
        // The first argument is a logger, or a logcat tag from code that runs before any logger
        // exists; a tag goes to the internal logger.
        private fun target(loggerOrTag: Any?): NeloLogger = loggerOrTag as? NeloLogger ?: INTERNAL_LOGGER

        /**
         * The companion's log method maps to the INFO level, and its message must not be null.
         */
        fun log(loggerOrTag: Any?, message: String, t: Throwable? = null) = target(loggerOrTag).logInfo(message, t)

        fun logDebug(loggerOrTag: Any?, message: String, t: Throwable? = null) = target(loggerOrTag).logDebug(message, t)

        fun logWarn(loggerOrTag: Any?, message: String, t: Throwable? = null) = target(loggerOrTag).logWarn(message, t)

        fun logError(loggerOrTag: Any?, message: String, t: Throwable? = null) = target(loggerOrTag).logError(message, t)

        /**
         * The three internal and failure helpers are aliases of logWarn or logError, so they pick
         * the same target in the same way.
         */
        fun logInternalWarning(loggerOrTag: Any?, message: String, t: Throwable? = null) = logWarn(loggerOrTag, message, t)

        fun logInternalError(loggerOrTag: Any?, message: String, t: Throwable? = null) = logError(loggerOrTag, message, t)

        fun logFailure(loggerOrTag: Any?, message: String, t: Throwable? = null) = logError(loggerOrTag, message, t)
    }
}
