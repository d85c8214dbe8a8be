/*
 * Runs player sessions inside an Android Service, driven by static entry points that queue
 * commands through a shared PublishSubject. Callers post start, stop or message commands. Start
 * commands are parked in a pending map and the service is started with an intent; its
 * onStartCommand replays them into the subject, which the instance subscribed to in onCreate.
 * Sessions come from registered factories or from the subclass's createSessionInternal, live in a
 * process-wide map keyed by session id, and receive app lifecycle, configuration and command
 * messages. When releaseSession removes the last session, the service schedules its own stop 500
 * ms later.
 */
package com.naver.prismplayer.service

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import androidx.annotation.MainThread
import com.naver.prismplayer.AppState
import com.naver.prismplayer.LifecycleObserver
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.scheduler.Scheduler
import com.naver.prismplayer.utils.Base64Utils
import com.naver.prismplayer.utils.startForegroundServiceCompat
import com.naver.prismplayer.utils.startServiceCompat
import com.naver.prismplayer.utils.plusAssign
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

/**
 * 새로운 pipeline에 대해 [Session]을 생성하여 관리하는 [Service]
 *
 * [Session.onCommand] - [Session]에 커맨드를 전달
 * [postCommand] 를 인자로 받은 sessionId에 메시지를 전달
 * [sendCommand] 매개변수가 없는 메시지를 전달
 * [sendCommandToAll] 모든 Session에 메시지 전달
 */
abstract class PlaybackService : Service() {

    /**
     * [PlaybackService]에서 관리되는 플레이어 세션
     */
    abstract class Session(
            val service: PlaybackService,
            val sessionId: Int
    ) {
        /**
         * 플레이어 [Session]의 생성자 팩토리
         */
        interface SessionFactory {
            /**
             * 세션 생성 팩토리
             *
             * @param service Session을 관리할 Service
             * @param sessionId [Session]을 식별하는 ID
             *
             * @return [Session]의 인스턴스. 생성할 수 없는 경우 null을 리턴하면 다음 팩토리를 호출
             */
            fun create(service: PlaybackService, sessionId: Int, extra: Bundle?): Session?
        }

        /**
         * 세션의 액션을 정의할 때 사용
         */
        data class Action
        @kotlin.jvm.JvmOverloads
        constructor(
                /** 액션 타입 정의 */
                val type: Int,
                val title: String,
                val iconRes: Int = 0,
                val isEnabled: Boolean = true,
                val isShowInCompactView: Boolean = false,
                val remoteActionOnly: Boolean = false) {
            companion object {
                const val ACTION_TYPE_KEY = "__ACTION_TYPE__"
                const val ACTION_TYPE_0 = 0
                const val ACTION_TYPE_1 = 1
                const val ACTION_TYPE_2 = 2
                const val ACTION_TYPE_3 = 3
                const val ACTION_TYPE_4 = 4
                const val ACTION_TYPE_5 = 5
                const val ACTION_TYPE_6 = 6
                const val ACTION_TYPE_7 = 7
                const val ACTION_TYPE_8 = 8
                const val ACTION_TYPE_10 = 10
                const val ACTION_TYPE_999 = 999
                const val ACTION_TYPE_12 = 12
            }
        }

        /**
         * Taken once at construction from the owning service.
         */
        protected val appContext: Context = service.applicationContext

        /**
         * Holds the id of this session's current foreground notification.
         *
         * @see startForegroundNotification
         * @see stopForegroundNotification
         */
        protected var foregroundId: Int? = null
            /**
             * Only startForegroundNotification and stopForegroundNotification change it, so null
             * means this session has no notification handed to the service.
             */
            private set

        val hasForegroundId: Boolean
            get() = foregroundId != null

        /**
         * Checked once, right after the session is created during a start command. Returning false
         * makes the service release the session at once and report an IllegalStateException to the
         * start callback.
         */
        abstract fun isForegroundCapable(): Boolean

        @MainThread
        protected fun startForegroundNotification(
                id: Int, notification: Notification
        ) {
            Logger.e(TAG, "startForeground id - $id")
            // A session keeps at most one foreground id, and any earlier one is stopped first. For
            // example, starting id 7 while 3 is held calls requestStopForeground(3, true) and then
            // requestStartForeground(7, ...).
            if (hasForegroundId) {
                stopForegroundNotification(true)
            }
            // The service decides whether this becomes startForeground or a plain notify,
            // depending on the state of all sessions.
            service.requestStartForeground(id, notification)
            foregroundId = id
        }

        @MainThread
        protected fun stopForegroundNotification(keepAlive: Boolean = true) {
            if (hasForegroundId) {
                Logger.e(TAG, "stopForeground id - ${foregroundId}")
                // The id is cleared before the service call, so anything re-entering
                // stopForegroundNotification during that call finds no id and does nothing. When
                // the stopForeground branch is taken, keepAlive is handed to
                // Service.stopForeground(Boolean), where true removes the notification.
                foregroundId?.run {
                    foregroundId = null
                    service.requestStopForeground(this, keepAlive)
                }
            }
        }

        /**
         * 앱의 생명 주기를 전달
         */
        open fun onLifecycle(lifecycle: AppState) {}

        /**
         * config 변경 사항을 전달
         */
        open fun onConfig(configuration: Configuration?) {}

        /**
         * [postCommand] 등으로 전달된 메시지를 처리
         *
         * @param msg
         * @param extra
         */
        open fun onCommand(msg: Int, extra: Bundle?) {}

        /**
         * 이 세션을 종료한다
         *
         *@param delay 해제시 작업의 지연
         */
        abstract fun release(delay: Long, extra: Bundle?)

        open fun isPersistent() = false

        /**
         * Works asynchronously through the static stop path with zero keep-alive. That path posts
         * to the Scheduler and only emits when the id is still in the session map, so the release
         * happens later on the command subscriber.
         */
        protected fun stopSelfSession() {
            PlaybackService.stopSessionDelayedLegacy(service, sessionId)
        }

        companion object {
            private const val TAG = "PlaybackService.Session"
        }
    }

    /**
     * 비동기 작업이 끝나면 결과를 전달하는 Callback
     */
    fun interface Callback {
        /**
         * 결과가 전달
         */
        fun onResult(id: Int, e: Exception?)
    }

    /**
     * 서비스 인스턴스에 접근하기 위한 [Binder]
     */
    inner class LocalBinder : Binder() {
        /**
         * @return 이 서비스 인스턴스
         */
        val service: PlaybackService = this@PlaybackService
    }

    /**
     * Holds the lifecycle and command subscriptions made in onCreate; cleared only in onDestroy.
     */
    private val lifecycleDisposables = CompositeDisposable()
    /**
     * Holds at most the pending 500 ms self-stop timer. Clearing it cancels that stop, which is
     * why a new session start clears it.
     */
    private var sessionDisposables = CompositeDisposable()
    private val binder = LocalBinder()

    /**
     * Every bind returns the same LocalBinder, giving in-process clients the service instance.
     */
    override fun onBind(intent: Intent?): IBinder? = binder

    private fun dispatchLifecycle(lifecycle: AppState) {
        sessions.values.forEach { it.onLifecycle(lifecycle) }
    }

    /**
     * Unbinds each stored connection and then empties the map. unbind only calls unbindService for
     * connections that are currently bound.
     */
    private fun clearBoundSessions() {
        boundMap.values.forEach {
            it.unbind()
        }
        boundMap.clear()
    }

    /**
     * Each session is released with no delay and no extra, then the map is cleared. When any
     * connection is still bound, the connections are unbound instead of calling stopSelf. With
     * none bound, the service stops itself at once, without the 500 ms timer.
     */
    private fun releaseAllSessions() {
        Logger.e(TAG, "releaseAllSession")
        sessions.forEach { (_, session) ->
            session.release(0L, null)
        }
        sessions.clear()

        if (hasBoundSessions) {
            clearBoundSessions()
        } else {
            stopSelf()
        }
    }

    /**
     * A missing id does nothing. Otherwise the session is removed before release, so release
     * already sees it gone from the map.
     */
    private fun releaseSession(sessionId: Int, delay: Long, extra: Bundle?) {
        Logger.e(TAG, "releaseSession")
        sessions.remove(sessionId)?.run {
            release(delay, extra)

            // A session's own connection is unbound only while more than one connection is bound.
            // With 2 bound it is unbound; with 1 bound it stays until the last session goes and
            // clearBoundSessions runs.
            if (countBoundSessions > 1) {
                boundMap.remove(sessionId)?.unbind()
            }

            if (sessions.isEmpty()) {
                if (hasBoundSessions) {
                    clearBoundSessions()
                }

                // stop the service 500ms after the last session is removed
                sessionDisposables.clear()
                // Any earlier timer is cleared first, so only one stop is pending. A start command
                // arriving within the 500 ms clears it and keeps the service alive.
                sessionDisposables += Single
                        .timer(500, TimeUnit.MILLISECONDS,
                            AndroidSchedulers.mainThread())
                        .doOnSuccess { _ ->
                            Logger.e(TAG, "All session removed. Kill service.")
                            // kill service
                            stopSelf()
                        }
                        .subscribe()
            }
        }
    }

    /**
     * Both subscriptions exist before onStartCommand flushes queued commands, since Android calls
     * onCreate first. This matters because the PublishSubject delivers nothing emitted before a
     * subscriber is attached.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.e(TAG, "onCreate : ${javaClass.simpleName}")

        // Forwards every app lifecycle change to all current sessions.
        lifecycleDisposables += LifecycleObserver.lifecycleChanges().subscribe { lifecycle ->
            dispatchLifecycle(lifecycle)
        }

        // 큐에 대기 중인 커맨드를 실행한다
        lifecycleDisposables += commandSubject.subscribe { command ->
            when (command.what) {
                COMMAND_START -> {
                    Logger.info(TAG, "COMMAND_START: #${command.sessionId}")
                    // A duplicate start for a live id is dropped, and its callback is never
                    // called.
                    if (sessions.containsKey(command.sessionId)) {
                        Logger.e(TAG, "start() - Already exist session. skip.")
                        return@subscribe
                    }

                    // The Runnable returned by the start APIs sets this flag. A start canceled
                    // before the command runs creates nothing and also skips its callback.
                    if (command.cancelable?.isCanceled == true) {
                        Logger.e(TAG, "start() - canceled.")
                        return@subscribe
                    }

                    // Factories are tried before createSessionInternal. The session is stored
                    // before isForegroundCapable is asked, so releaseSession below can find and
                    // remove it.
                    createSession(command.sessionId, command.extra).run {
                        Logger.e(TAG, "createSession = ${this.javaClass.simpleName}")
                        sessions[command.sessionId] = this
                        // Cancels any pending 500 ms self-stop scheduled when the previous last
                        // session was released.
                        sessionDisposables.clear()

                        // On success, the callback runs first and then the session gets the
                        // current lifecycle state, so it does not wait for the next change.
                        if (isForegroundCapable()) {
                            if (!command.context.isContextDestroyed()) {
                                command.callback?.onResult(command.sessionId, null)
                            }
                            // 새로운 세션에 현재 상태를 전달하여 앱의 상태 처리를 동기화한다.
                            onLifecycle(LifecycleObserver.currentLifecycle())
                        } else {
                            // 유효하지 않은 새션
                            releaseSession(command.sessionId, 0L, null)
                            // releaseSession may leave the map empty and schedule the 500 ms
                            // self-stop. The failure goes to the callback only while the caller's
                            // context is not reported destroyed.
                            if (!command.context.isContextDestroyed()) {
                                command.callback?.onResult(command.sessionId,
                                    IllegalStateException("Session initialize failed"))
                            }
                        }
                    }
                }
                // ALL_SESSIONS releases everything with no delay and ignores keepAliveMs and
                // extra. Any other id is released with its own keep-alive delay and extra.
                COMMAND_STOP -> {
                    Logger.info(TAG, "COMMAND_STOP: #${command.sessionId}" +
                            " keepAlive=${command.keepAliveMs}")
                    if (command.sessionId == ALL_SESSIONS) {
                        releaseAllSessions()
                    } else {
                        releaseSession(command.sessionId, command.keepAliveMs, command.extra)
                    }
                    // Unlike the start path, this callback runs without checking the caller's
                    // context.
                    command.callback?.onResult(command.sessionId, null)
                }
                // Messages to an unknown id are dropped silently. ALL_SESSIONS fans the same msg
                // and extra out to every session.
                COMMAND_MESSAGE -> {
                    Logger.info(TAG, "COMMAND_MESSAGE: #${command.sessionId}")
                    if (command.sessionId == ALL_SESSIONS) {
                        sessions.values.forEach { it.onCommand(command.msg, command.extra) }
                    } else {
                        sessions[command.sessionId]?.onCommand(command.msg, command.extra)
                    }
                }
            }
        }
    }

    /**
     * Every live session receives the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        sessions.values.forEach { it.onConfig(newConfig) }
    }

    /**
     * Removes the foreground notification and releases all sessions. It then drops the timer and
     * the subscriptions, so no later command reaches this destroyed instance.
     */
    override fun onDestroy() {
        Logger.e(TAG, "onDestroy : ${javaClass.simpleName}")
        stopForeground(true)
        releaseAllSessions()
        sessionDisposables.clear()
        lifecycleDisposables.clear()
        super.onDestroy()
    }

    /**
     * Removing the task ends every session and stops the service outright, rather than waiting for
     * the 500 ms timer.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.e(TAG, "onTaskRemoved")
        releaseAllSessions()
        stopForeground(true)
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Only the two start actions flush. Other or null actions leave pending start commands waiting
     * for a later start intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // flush pending commands...
        if (intent?.action != null) {
            Logger.e(TAG, "onStartCommand: action = ${intent.action}")
            when (intent.action) {
                SERVICE_NAME, ACTION_START -> {
                    // Replays every parked start command into the subject and empties the map.
                    // Because the map is keyed by session id, only the latest start per id
                    // survives until this flush.
                    pendingCommands.values.forEach { commandSubject.onNext(it) }
                    pendingCommands.clear()
                }
            }
        }
        // The system does not recreate this service after killing it, so parked commands are not
        // replayed by a restart.
        return START_NOT_STICKY
    }

    /**
     * The first non-null factory result wins, in registration order. createSessionInternal is the
     * fallback and must return a session.
     */
    private fun createSession(sessionId: Int, extra: Bundle?): Session {
        factories.forEach { factory ->
            factory.create(this, sessionId, extra)?.let { return it }
        }
        return createSessionInternal(sessionId, extra)
    }

    abstract fun createSessionInternal(sessionId: Int, extra: Bundle?): Session

    protected fun closeSessionsMatching(predicate: (sessionId: Int, session: Session) -> Boolean) {
        sessions.filter { (id, session) -> predicate(id, session) }
                .values
                .forEach { session -> session.release(0L, null) }
    }

    /**
     * Foreground state belongs to the whole service. When sessions.hasActivePlaybackAction() is
     * true, the notification is only posted under this id instead of calling startForeground.
     */
    fun requestStartForeground(id: Int, notification: Notification) {
        if (sessions.hasActivePlaybackAction()) {
            Logger.e(TAG, "requestStartForeground - notify notification $id")
            // 활성화된 세션이 있으면, 포그라운드 활성화 대신 노티 갱신
            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.notify(id, notification)
        } else {
            Logger.e(TAG, "requestStartForeground - startForeground $id")
            startForeground(id, notification)
        }
    }

    /**
     * Mirrors requestStartForeground. In the same case, only this id's notification is cancelled
     * and the foreground state is left as is; otherwise stopForeground receives keepAlive.
     */
    fun requestStopForeground(id: Int, keepAlive: Boolean = true) {
        if (sessions.hasActivePlaybackAction()) {
            Logger.e(TAG, "requestStopForeground - cancel notification $id")
            // 활성화된 세션이 있으면, 포그라운드 활성 해제 대신 노티 갱신
            val manager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
            manager?.cancel(id)
        } else {
            Logger.e(TAG, "requestStopForeground - stopForeground $id")
            stopForeground(keepAlive)
        }
    }

    /**
     * All state here is static. Sessions, queued commands and bound connections are shared by
     * every PlaybackService subclass in the process and are readable before any service exists.
     */
    companion object {

        const val TAG = "PlaybackService"
        const val SERVICE_NAME = "com.naver.prismplayer.service.PlaybackService"

        private const val COMMAND_START = 1
        private const val COMMAND_STOP = 2
        private const val COMMAND_MESSAGE = 3


        private const val ACTION_START = "com.naver.prismplayer.playbackservice.ACTION_START"

        const val EXTRA_START_FOREGROUND = "MSG_EXTRA_START_FOREGROUND"
        const val EXTRA_CLASS_NAME = "MSG_EXTRA_CLASS_NAME"

        /**
         * Special sessionId for operations with all sessions.
         */
        const val ALL_SESSIONS = Int.MIN_VALUE + 111

        /**
         * Written only by the service's command subscriber. The static queries read it to decide
         * whether stop commands are emitted at all.
         */
        private var sessions = mutableMapOf<Int, Session>()

        /**
         * Start commands waiting for onStartCommand. A start for an id already pending overwrites
         * the earlier command along with its callback and cancel flag.
         */
        private val pendingCommands = mutableMapOf<Int, Command>()

        /**
         * One connection per session id, created by startSessionWithClass and removed on release
         * or when all connections are cleared.
         */
        private val boundMap = ConcurrentHashMap<Int, BoundConnection>()

        /**
         * Carries every command to the running service. Items emitted while no instance is
         * subscribed are lost, which is why start commands also go through pendingCommands.
         */
        private val commandSubject = PublishSubject.create<Command>()

        /**
         * Consulted in registration order; adding the same factory twice makes it tried twice.
         */
        private var factories = mutableListOf<Session.SessionFactory>()

        private val hasBoundSessions: Boolean
            get() = boundMap.values.any { it.isBound() }

        /**
         * Counts only connections currently bound, not map entries, so a connection whose service
         * disconnected is not counted.
         */
        private val countBoundSessions: Int
            get() = boundMap.values.filter { it.isBound() }.count()

        /**
         * run()을 호출하면 취소된 상태가 된다
         */
        internal class CancelableRunnable : Runnable {
            // Set by run() and never reset, so each returned Runnable cancels only the start it
            // came with.
            var isCanceled: Boolean = false

            override fun run() {
                isCanceled = true
            }
        }

        /**
         * The context is held weakly, so a queued command does not keep it from being collected.
         * The start path checks it before reporting results.
         */
        internal data class Command(
                val context: WeakReference<Context>,
                /** command type */
                val what: Int,
                val sessionId: Int,
                /** session을 종료할 때의 지연 */
                val keepAliveMs: Long = 0,
                /** [COMMAND_MESSAGE] 전달할 메세지 */
                val msg: Int = 0,
                val extra: Bundle? = null,
                val callback: Callback? = null,
                val cancelable: CancelableRunnable? = null
        )

        /**
         * Tracks whether a bindService request has connected. It runs onSuccess on each change
         * from unbound to bound: when the service first connects, and again after a disconnect and
         * reconnect.
         */
        internal class BoundConnection(
                private val context: WeakReference<Context>
        ) : ServiceConnection {
            /**
             * The observer fires inside the synchronized setBound, so onSuccess runs while this
             * connection's lock is held. Setting the same value twice fires nothing.
             */
            private var bound: Boolean by Delegates.observable(false) { _, old, new ->
                if (old != new && new) {
                    onSuccess?.invoke()
                }
            }
            private var onSuccess: (() -> Unit)? = null

            @Synchronized
            fun isBound() = bound

            @Synchronized @JvmName("updateBound")
            private fun setBound(bound: Boolean) {
                this.bound = bound
            }

            /**
             * onSuccess is stored before binding, so a connection arriving later finds it. The
             * result is !isBound() after the request: true while no connection has arrived, even
             * when a destroyed context meant no request was made. When already bound, nothing is
             * requested, onSuccess is not run and false is returned.
             */
            fun bind(clazz: Class<*>, onSuccess: () -> Unit): Boolean {
                this.onSuccess = onSuccess
                if (!isBound() && !context.isContextDestroyed()) {
                    context.get()?.apply {
                        bindService(Intent(this, clazz), this@BoundConnection, Context.BIND_AUTO_CREATE)
                    }
                }
                return !isBound()
            }

            fun unbind(): Boolean {
                val result = isBound()
                // Dropping onSuccess first means a later connection callback on this object queues
                // no start. The return value says whether it was bound before the call.
                onSuccess = null
                if (isBound()) {
                    setBound(false)
                    if (!context.isContextDestroyed()) {
                        context.get()?.unbindService(this)
                    }
                }
                return result
            }

            /**
             * Binding comes before any start command, so this is where startSessionWithClass's
             * onSuccess queues the start.
             */
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                setBound(true)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                setBound(false)
            }
        }

        /**
         * Checks the live session map at call time; false when there are no sessions.
         */
        fun anySession(predicate: (Session) -> Boolean): Boolean {
            return sessions.values.any(predicate)
        }

        /**
         * Whether there is at least one session.
         */
        @JvmStatic @JvmOverloads
        fun hasAnySession(): Boolean {
            // Same as isSessionActive with its default argument: true when the map is non-empty.
            return isSessionActive(ALL_SESSIONS)
        }

        /**
         * Checks if [sessionId] is registered in facade.
         * If sessionId is equal to [ALL_SESSIONS], it would check against non-empty sessions map.
         */
        @JvmStatic @JvmOverloads
        fun isSessionActive(sessionId: Int = ALL_SESSIONS): Boolean {
            if (sessionId == ALL_SESSIONS) {
                return sessions.isNotEmpty()
            } else {
                return sessions.containsKey(sessionId)
            }
        }

        /**
         * Affects only sessions created after this call.
         */
        fun registerFactory(factory: Session.SessionFactory) {
            factories.add(factory)
        }

        /**
         * 모든 [Session]에 [msg] 전달
         */
        @JvmStatic @JvmOverloads
        fun sendCommandToAll(context: Context, msg: Int, extra: Bundle? = null) {
            // Same message path with ALL_SESSIONS as the id, so every live session receives msg
            // and extra.
            postCommand(context, ALL_SESSIONS, msg, extra)
        }

        /**
         * 커맨드 메시지를 전달
         */
        @JvmStatic @JvmOverloads
        fun postCommand(context: Context, sessionId: Int, msg: Int, extra: Bundle? = null) {
            // Posted through the Scheduler, then emitted without any session check; the subscriber
            // drops unknown ids.
            Scheduler.post {
                commandSubject.onNext(Command(WeakReference(context), COMMAND_MESSAGE,
                    sessionId, msg = msg, extra = extra))
            }
        }

        /**
         * [Session] 커맨드 메시지를 전달
         */
        @JvmStatic @JvmOverloads
        fun sendCommand(context: Context, sessionId: Int, msg: Int) {
            // Sends msg with no extra.
            postCommand(context, sessionId, msg)
        }

        /**
         * 모든 [Session]에 [msg] 전달
         */
        @JvmStatic @JvmOverloads
        fun stopSessionForId(context: Context, msg: Int) {
            sendCommandToAll(context, msg)
        }

        @JvmStatic
        fun stopAllSessions(context: Context) {
            // Releases every session through the ALL_SESSIONS branch, but only if at least one
            // session exists when the post runs. No callback is attached.
            stopSessionDelayedLegacy(context, ALL_SESSIONS)
        }

        /**
         * 새로운 세션을 생성
         */
        @JvmStatic @JvmOverloads
        fun startSessionAsync(context: Context, sessionId: Int, callback: Callback): Runnable {
            // The returned Runnable cancels the start if it is run before the command is
            // processed.
            return startSessionWithCallback(context, sessionId, null, callback)
        }

        /**
         * 새로운 세션을 생성 callback 전달
         */
        @JvmStatic @JvmOverloads
        fun startSessionWithCallback(
                context: Context,
                sessionId: Int,
                extra: Bundle? = null,
                callback: Callback
        ): Runnable {
            return startSessionCommand(context, sessionId, CancelableRunnable(), extra, callback)
        }

        /**
         * 새로운 세션을 생성 callback 전달
         */
        fun startSessionWithLambda(
                context: Context,
                sessionId: Int,
                extra: Bundle? = null,
                callback: (id: Int, e: Exception?) -> Unit
        ): Runnable {
            // Adapts the Kotlin lambda into a Callback and delegates.
            return startSessionWithCallback(context, sessionId, extra, wrapCallback(callback))
        }

        /**
         * 지정된 sessionId의 세션을 해제
         */
        @JvmStatic @JvmOverloads
        fun startSession(context: Context, sessionId: Int) {
            stopSessionDelayedLegacy(context, sessionId)
        }

        /**
         * [delay] ms 뒤에 세션을 해제
         */
        @JvmStatic @JvmOverloads
        fun startSessionWithDelay(context: Context, sessionId: Int, delay: Long) {
            stopSessionDelayedLegacy(context, sessionId, delay)
        }

        /**
         * [delay] ms 뒤에 세션을 해제
         */
        @JvmStatic @JvmOverloads
        fun startSessionWithExtra(context: Context, sessionId: Int, delay: Long, extra: Bundle?) {
            stopSessionDelayedLegacy(context, sessionId, delay, extra)
        }

        /**
         * Bound and create new session with service instance.
         */
        @JvmStatic @JvmOverloads
        fun startSessionWithClass(
                context: Context,
                sessionId: Int,
                clazz: Class<*>,
                extra: Bundle? = null,
                callback: ((id: Int, e: Exception?) -> Unit)? = null
        ): Runnable {
            // Returned to the caller. Running it before the connection arrives stops the start
            // from being queued.
            val cancelable = CancelableRunnable()
            // If a connection is already stored for this id, bound or not, binding is skipped and
            // the start is queued directly.
            if (boundMap.get(sessionId) == null) {
                val connection = BoundConnection(WeakReference(context.applicationContext))
                boundMap[sessionId] = connection
                // The connection holds the application context, not the caller's. bindService with
                // BIND_AUTO_CREATE creates the service if needed, and the start command is queued
                // only once connected.
                connection.bind(clazz) {
                    when {
                        // After the first connection, this also runs on each reconnection. A
                        // repeated start for a live id is dropped by the subscriber's duplicate
                        // check.
                        !cancelable.isCanceled -> startSessionCommand(
                            context,
                            sessionId,
                            cancelable,
                            extra,
                            callback?.let(Companion :: wrapCallback)
                        )
                        // If canceled before connecting, the connection is removed and unbound
                        // only when no session exists at all; otherwise it stays in boundMap,
                        // still bound.
                        !isSessionActive(ALL_SESSIONS) -> boundMap.remove(sessionId)?.unbind()
                        else -> {
                        }
                    }
                }
            } else {  // Bound already - run command immediate.
                // The stored connection may not be bound yet; the start command goes out
                // regardless.
                startSessionCommand(
                    context,
                    sessionId,
                    cancelable,
                    extra,
                    callback?.let(Companion :: wrapCallback)
                )
            }
            // This is the same object handed to the start command, so running it also makes the
            // subscriber skip creation.
            return cancelable
        }

        /**
         * Bound and create new session with service instance.
         */
        @JvmStatic @JvmOverloads
        fun startSessionForClass(context: Context, sessionId: Int, clazz: Class<*>): Runnable {
            return startSessionWithClass(context, sessionId, clazz, null, null)
        }

        /**
         * Bound and create new session with service instance. ([extra] included)
         */
        @JvmStatic @JvmOverloads
        fun startSessionForClassWithExtra(
                context: Context,
                sessionId: Int,
                clazz: Class<*>,
                extra: Bundle?
        ): Runnable {
            return startSessionWithClass(context, sessionId, clazz, extra, null)
        }

        /**
         * 지정된 sessionId에 대해 [delay] ms 뒤에 세션을 해제
         */
        @JvmStatic @JvmOverloads
        fun stopSessionDelayed(
                context: Context,
                sessionId: Int,
                delay: Long = 0,
                extra: Bundle? = null,
                callback: Callback
        ) {
            // The active check runs inside the posted block. If the session is already gone by
            // then, no command is emitted and the callback is never called.
            Scheduler.post {
                if (isSessionActive(sessionId)) {
                    commandSubject.onNext(Command(WeakReference(context), COMMAND_STOP,
                        sessionId, delay, extra = extra, callback = callback))
                }
            }
        }

        /**
         * 지정된 sessionId에 대해 [keepAliveMs] ms 뒤에 세션을 해제
         */
        @JvmStatic @JvmOverloads
        fun stopSessionDelayedLegacy(
                context: Context,
                sessionId: Int,
                keepAliveMs: Long = 0,
                extra: Bundle? = null,
                callback: ((id: Int, e: Exception?) -> Unit)? = null
        ) {
            // Same deferred check as stopSessionDelayed; the optional lambda is wrapped only when
            // present.
            Scheduler.post {
                if (isSessionActive(sessionId)) {
                    commandSubject.onNext(Command(WeakReference(context), COMMAND_STOP,
                        sessionId, keepAliveMs,
                        callback = callback?.let(Companion :: wrapCallback),
                        extra = extra))
                }
            }
        }

        @JvmStatic @JvmOverloads
        fun stopSessionWithCallback(
                context: Context,
                sessionId: Int,
                keepAliveMs: Long,
                callback: Callback
        ) {
            // Plain overload with no extra.
            stopSessionDelayed(context, sessionId, keepAliveMs, null, callback)
        }

        @JvmStatic @JvmOverloads
        fun stopSessionNow(context: Context, sessionId: Int, callback: Callback) {
            // Zero delay, no extra.
            stopSessionDelayed(context, sessionId, callback = callback)
        }

        /**
         * Parks the start command, then starts the service so that its onStartCommand flushes the
         * parked commands into the subscriber.
         */
        private fun startSessionCommand(
                context: Context,
                sessionId: Int,
                cancelable: CancelableRunnable,
                extra: Bundle?,
                callback: Callback?
        ): Runnable {
            pendingCommands[sessionId] = Command(WeakReference(context), COMMAND_START,
                sessionId, extra = extra, callback = callback, cancelable = cancelable)
            // Both intents are limited to the caller's package. The first uses SERVICE_NAME as its
            // action and the second ACTION_START; both actions trigger the flush.
            val intentService = Intent(SERVICE_NAME).setPackage(context.packageName)
            val intentTask = Intent(ACTION_START).setPackage(context.packageName)
            // A non-empty class name turns both intents into explicit ones aimed at that component
            // in the caller's package.
            extra?.getString(EXTRA_CLASS_NAME)?.takeIf { it.isNotEmpty() }?.let {
                intentService.setClassName(context, it)
                intentTask.setClassName(context, it)
            }

            // 포그라운드 여부에 따라 서비스를 시작하고, 모두 실패하면 callback에 오류를 전달
            val invalidServiceName = if (extra?.getBoolean(EXTRA_START_FOREGROUND) == true) {
                // A false result from a call counts as failure. The ACTION_START intent is tried
                // only when the SERVICE_NAME intent fails, because && stops at the first success.
                !Base64Utils.startForegroundServiceCompat(context,
                    intentService) && !Base64Utils.startForegroundServiceCompat(context, intentTask)
            } else {
                !Base64Utils.startServiceCompat(context,
                    intentService) && !Base64Utils.startServiceCompat(context, intentTask)
            }
            // On failure, the parked command stays in pendingCommands and can be flushed by a
            // later successful start.
            if (invalidServiceName) {
                callback?.onResult(
                    sessionId,
                    IllegalStateException("`$SERVICE_NAME` is not declared in AndroidManifest!")
                )
            }
            return cancelable
        }

        /**
         * Lets the lambda-based APIs share the Callback-based command path; null lambdas are never
         * wrapped.
         */
        private fun wrapCallback(callback: (id: Int, e: Exception?) -> Unit): Callback {
            return Callback { id, e -> callback(id, e) }
        }
    }
}
