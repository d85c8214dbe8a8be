/*
 * Collects logger settings through chained setters and turns them into a NeloLogger. Setters write
 * into builder fields and a concurrent attribute map, checking keys and trimming long values.
 * build() checks the project version, report server and token, initializes AppLogger if needed,
 * then wraps a BufferedLogHandler over those attributes, chained to LogHandlers only when
 * enableLogcat was called. Any failure yields a logger over NoOpLogHandler rather than an
 * exception. logInitEvent does nothing until a build succeeds; after that it queues at most one
 * session event per report server and token pair, tracked in a process-wide set.
 */
package com.naver.nelo.sdk.android.logger

import android.content.Context
import com.naver.nelo.sdk.android.AppLogger
import com.naver.nelo.sdk.android.LogLevel
import com.naver.nelo.sdk.android.SessionMode
import com.naver.nelo.sdk.android.buffer.EventBuffer
import com.naver.nelo.sdk.android.buffer.EventBufferStore
import com.naver.nelo.sdk.android.logger.loghandler.BufferedLogHandler
import com.naver.nelo.sdk.android.logger.loghandler.LogHandler
import com.naver.nelo.sdk.android.logger.loghandler.LogHandlers
import com.naver.nelo.sdk.android.logger.loghandler.NoOpLogHandler
import com.naver.nelo.sdk.android.utils.AppInfoUtils
import com.naver.nelo.sdk.android.utils.ContextHolder
import com.naver.nelo.sdk.android.utils.StringUtils
import com.naver.nelo.sdk.android.utils.describe
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet

/**
 * T is the concrete builder type, so each setter can return the subclass for chaining; every `this
 * as T` cast holds only when a subclass passes itself as T.
 */
open class BaseBuilder<T : BaseBuilder<T>>(
    private val reportServer: String?,
    /** 프로젝트의 토큰  */
    protected val txtToken: String?,
    protected val projectVersion: String?
) {
    /**
     * Starts as a no-op logger and is replaced only by a successful build(); logInitEvent relies
     * on this to skip its work before then.
     */
    protected var logger: NeloLogger = NeloLogger(NoOpLogHandler())
    private var tag: String? = null
    /**
     * Custom attributes handed to the handler at build time; values are never null because
     * putAttribute replaces null with the string "null", and ConcurrentHashMap rejects null
     * values.
     */
    private val attributes = ConcurrentHashMap<String, Any?>()
    /**
     * Keys explicitly removed, handed to the handler with the attributes; putAttribute takes a key
     * back out of this set when it is set again.
     */
    private val attributesToRemove: MutableSet<String> =
        Collections.synchronizedSet(HashSet<String>())
    private var logLevel: LogLevel = LogLevel.VERBOSE
    private var logcatEnabled: Boolean=false
    private var sessionMode: SessionMode = SessionMode.NONE
    //use applicationContext
    /**
     * In a multiprocessing environment, or if the Application is not available, be sure to use enableMultiProcess to set a Context
     */
    protected open var context:Context ?=null

    /**
     * Rejects a null key, a key over 64 characters, a new key once 20 keys are held (existing keys
     * may still be overwritten), a reserved key when checkReserved is set, and any key failing
     * isValidIdentifier. Each rejection is logged and the builder is returned unchanged.
     */
    fun addAttribute(key: String?, value: String?, checkReserved: Boolean = true): T {
        try {
            ContextHolder.getInternalLogger().logDebug("BaseBuilder.addAttribute, {$key, $value}")
            if (key == null) {
                ContextHolder.getInternalLogger().logError("addAttribute, The key is null, ignored")
                return this as T
            }
            if (key.length > 64) {
                ContextHolder.getInternalLogger().logError("The key [" + describe(key) + "] name is too long, maximum supported length 64")
                return this as T
            }
            if (attributes.size == 20 && !attributes.containsKey(key)) {
                ContextHolder.getInternalLogger().logError("can't contain more than 20 custom attrs, $key ignored")
                return this as T
            }
            if (checkReserved && StringUtils.isReservedWord(key)) {
                ContextHolder.getInternalLogger().logError("The key [$key] can not be override!")
                return this as T
            }
            if (!StringUtils.isValidIdentifier(key)) {
                ContextHolder.getInternalLogger().logError("The key [$key] is invalid!")
                return this as T
            }
            // Values longer than 30 * 1024 = 30720 characters are cut, not rejected: a
            // 40000-character value is stored as its first 30720 characters.
            if (value != null && value.length > 30 * 1024) {
                val newValue = value.substring(0, 30 * 1024)
                putAttribute(key, newValue)
                ContextHolder.getInternalLogger().logError("[addAttribute] The attr value is too long, maximum supported length " + 30 * 1024 + " attr: " + key + ", value length: " + value.length)
            } else {
                putAttribute(key, value)
            }
        } catch (e: Exception) {
            ContextHolder.getInternalLogger().logWarn("addAttribute error",e)
        }
        return this as T
    }

    /**
     * Checks run in order (projectVersion, reportServer, txtToken); the first failure returns a
     * no-op logger and leaves the logger field unchanged.
     */
    open fun build(): NeloLogger {
        try {
            ContextHolder.getInternalLogger().logDebug("BaseBuilder.build")
            if (!StringUtils.isValidName(projectVersion)) {
                ContextHolder.getInternalLogger().logError("BaseBuilder, Logger build failed, projectVersion is invalid! projectVersion: $projectVersion")
                return NeloLogger(NoOpLogHandler())
            } else if (StringUtils.isEmpty(reportServer?.trim())) {
                ContextHolder.getInternalLogger().logError("BaseBuilder, Logger build failed, reportServer is invalid! reportServer: $reportServer")
                return NeloLogger(NoOpLogHandler())
            } else if (StringUtils.isEmpty(txtToken?.trim())) {
                ContextHolder.getInternalLogger().logError("BaseBuilder, Logger build failed, txtToken is invalid! txtToken: $txtToken")
                return NeloLogger(NoOpLogHandler())
            } else {
                // AppLogger must be initialized before a handler is created; if the SDK is not yet
                // initialized and no Context was set through enableMultiProcess, the build fails.
                if (!AppLogger.initialized.get()) {
                    ContextHolder.getInternalLogger().logDebug("BaseBuilder, not init yet")
                    if(context ==null){
                        ContextHolder.getInternalLogger().logError("BaseBuilder, Logger build failed, please call enableMultiProcess(context) if in a ContentProvider or not in main process")
                        return NeloLogger(NoOpLogHandler())
                    }
                    ContextHolder.getInternalLogger().logDebug("BaseBuilder, start init...")
                    AppLogger.init(context!!.applicationContext!!)
                }
                // The token and version become ordinary attributes, so they count toward the
                // 20-key limit for later addAttribute calls.
                attributes["txtToken"] = txtToken
                attributes["projectVersion"] = projectVersion
                // The field is set before returning so logInitEvent sees a real handler;
                // logcatEnabled and tag are read here, so setting them after build() does not
                // affect this logger.
                logger = NeloLogger(createLoggerConfig(logcatEnabled))
                return logger
            }
        } catch (e: Exception) {
            ContextHolder.getInternalLogger().logError("build logger error",e)
            return NeloLogger(NoOpLogHandler())
        }
    }

    fun enableLogcat(): T {
        try {
            logcatEnabled=true
        }catch (e:Exception){
            ContextHolder.getInternalLogger().logError("enableLogcat error",e)
        }
        return this as T
    }

    /**
     * Sets the Context used to initialize the SDK when the logger is built.
     * Call this if in a ContentProvider or not in the main process.
     */
    fun enableMultiProcess(context: Context?):T{
        try {
            this.context=context
            ContextHolder.getInternalLogger().logDebug("BaseBuilder.enableMultiProcess")
        }catch (e:Exception){
            ContextHolder.getInternalLogger().logError("enableMultiProcess error",e)
        }
        return this as T
    }

    /**
     * Queues a session event on EventBuffer; the sessionMode, main-process and duplicate-key
     * checks run inside the task when it executes, not when this method is called.
     */
    protected fun logInitEvent() {
        if (logger.handler is NoOpLogHandler) {
            ContextHolder.getInternalLogger().logError("BaseBuilder, NoOpLogHandler logInitEvent canceled")
            return
        }
        EventBuffer.addTrackEventTask(Runnable {
            if (sessionMode==SessionMode.NONE){
                ContextHolder.getInternalLogger().logDebug("BaseBuilder, sessionMode == SessionMode.NONE")
                return@Runnable
            }
            if (AppLogger.initialized
                    .get() && AppInfoUtils.isMainProcess(AppLogger.context)
            ) {
                // The key lives in the companion set shared by all builders. For example, two
                // builders with the same server and token produce only one session event per
                // process.
                val sessionLogKey = reportServer+" "+txtToken
                if (getSessionLogKeys().contains(sessionLogKey)) {
                    ContextHolder.getInternalLogger().logWarn("BaseBuilder, the project has already collected session log: url = " + reportServer
                            + ", txtToken =" + txtToken)
                    return@Runnable
                }
                var message: String
                var state: String? = null
                val previousVersion = EventBufferStore.getProjectVersion(txtToken.toString())
                // The install id is made on its first read, which marks a fresh install.
                EventBufferStore.getInstallId()
                // With AppLogger.enabled the event is labeled an install; otherwise a stored
                // version that differs from projectVersion (case ignored) marks an update. Both
                // paths commit the new version, so the next session compares against it.
                if (AppLogger.enabled) {
                    message = "SessionCreated > App Installed"
                    state = "AppInstalled"
                    EventBufferStore.commitProjectVersion(projectVersion.toString(), txtToken.toString())
                } else if (!projectVersion.equals(previousVersion, ignoreCase = true)) {
                    message = ("SessionCreated > App Updated : " + previousVersion + " -> "
                            + projectVersion)
                    state = "AppUpdated"
                    EventBufferStore.commitProjectVersion(projectVersion.toString(), txtToken.toString())
                } else {
                    state = "SessionCreated"
                    message = state
                }
                logger.handleSessionLog(state, message,sessionMode)
                getSessionLogKeys().add(sessionLogKey)
            }else{
                ContextHolder.getInternalLogger().logDebug("BaseBuilder, logInitEvent is not in the Main process")
            }
        })
    }

    fun removeAttribute(key: String?): T {
        try {
            ContextHolder.getInternalLogger().logDebug("BaseBuilder.removeAttribute, key = $key")
            if (key == null) {
                ContextHolder.getInternalLogger().logError("removeAttribute, key is null, ignored")
                return this as T
            }
            // Restricted keys stay in place; other keys are dropped from the map and recorded in
            // attributesToRemove, which a later add of the same key clears.
            if (StringUtils.isRestrictedWord(key)) {
                ContextHolder.getInternalLogger().logError("The key [$key] can not be removed!")
                return this as T
            }
            attributes.remove(key)
            attributesToRemove.add(key)
        }catch (e:Exception){
            ContextHolder.getInternalLogger().logWarn("removeAttribute error",e)
        }
        return this as T
    }

    /**
     * A null level is ignored and the previous level (VERBOSE by default) is kept; the level is
     * read only when build() creates the handler.
     */
    fun setLogLevel(logLevel: LogLevel?): T {
        if (logLevel != null) {
            try {
                this.logLevel = logLevel
                ContextHolder.getInternalLogger().logDebug("BaseBuilder.setLogLevel logLevel = $logLevel")
            }catch (e:Exception){
                ContextHolder.getInternalLogger().logError("setLogLevel error",e)
            }
        }
        return this as T
    }

    /**
     * A null mode is ignored; the default NONE makes the task queued by logInitEvent return
     * without logging.
     */
    fun setSessionMode(mode: SessionMode?): T {
        try {
            ContextHolder.getInternalLogger().logDebug("Builder.setSessionMode $mode")
            if (mode != null) {
                sessionMode = mode
            }
        }catch (e:Exception){
            ContextHolder.getInternalLogger().logError("setSessionMode error",e)
        }
        return this as T
    }

    /**
     * The tag is kept for LogHandlers, which build() creates only when logcat is enabled, and is
     * also added as a "Tag" attribute without the reserved-word check; a null tag is stored as the
     * string "null".
     */
    fun setTag(tag: String?): T {
        try {
            ContextHolder.getInternalLogger().logDebug("BaseBuilder.setTag tag = $tag")
            this.tag = tag
            addAttribute("Tag", tag, false)
        }catch (e:Exception){
            ContextHolder.getInternalLogger().logError("setTag error",e)
        }
        return this as T
    }

    /**
     * UserId skips the reserved-word check but is still subject to the other addAttribute limits.
     */
    fun setUserId(userId: String?): T {
        try {
            ContextHolder.getInternalLogger().logDebug("BaseBuilder.setUserId userId = $userId")
            addAttribute("UserId", userId, false)
        }catch (e:Exception){
            ContextHolder.getInternalLogger().logError("setUserId error",e)
        }
        return this as T
    }

    /**
     * Goes straight to putAttribute, so it bypasses key checks and the 20-key limit and stores an
     * Int rather than a String.
     */
    fun setVersionCode(versionCode: Int): T {
        try {
            ContextHolder.getInternalLogger().logDebug("BaseBuilder.setVersionCode versionCode = $versionCode")
            putAttribute(
                "VersionCode",
                versionCode
            )
        }catch (e:Exception){
            ContextHolder.getInternalLogger().logError("setVersionCode error",e)
        }
        return this as T
    }


    /**
     * withNextHandler comes from logcatEnabled; only then is a LogHandlers chained after the
     * buffered handler.
     */
    private fun createLoggerConfig( withNextHandler: Boolean): BufferedLogHandler {
        val loggerConfig = if (withNextHandler) BufferedLogHandler(reportServer.toString(), logLevel, attributes, attributesToRemove,
            createLogHandler()) else BufferedLogHandler(reportServer.toString(), logLevel, attributes, attributesToRemove)
        return loggerConfig
    }

    private fun createLogHandler():LogHandler{
        return LogHandlers(tag)
    }

    private fun putAttribute(key: String, value: Any?) {
        // consider null value
        val fixedValue = value ?: "null"
        attributes[key] = fixedValue
        attributesToRemove.remove(key)
    }
    /**
     * Same as addAttribute with its default checkReserved = true, so reserved keys are rejected.
     */
    fun addProtectedAttribute(key: String?, value: String?):T{
        return addAttribute(key,value,true)
    }
    companion object {
        /**
         * Process-wide, thread-safe set of "server token" keys shared by every builder instance.
         */
        private val sessionLogKeys: MutableSet<String> = ConcurrentSkipListSet<String>()
        fun getSessionLogKeys(): MutableSet<String> {
            return sessionLogKeys
        }
    }
}
