/*
 * Shows a media-style notification for a player focus session while a player is attached, and
 * forwards taps on its action buttons back to the session. Subclasses supply notificationInfo.
 * Attaching a player registers a broadcast receiver for those actions and starts the foreground
 * notification. Player state changes re-post the notification, or move the foreground to a new id
 * if the id has changed. Detaching a player unregisters the receiver and stops the session if it
 * was in the foreground. Releasing the session cancels the notification before delegating to the
 * parent class.
 */
package com.naver.prismplayer.service.session

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.naver.prismplayer.logger.Logger
import com.naver.prismplayer.player.PrismPlayerApi as Player
import com.naver.prismplayer.service.PlaybackService
import com.naver.prismplayer.service.PlayerFocusSession
import com.naver.prismplayer.service.addTo
import com.naver.prismplayer.service.getActionNameOf
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables

@Suppress("UNCHECKED_CAST")
abstract class BackgroundSession(
        service: PlaybackService,
        id: Int,
        type: Int
) : PlayerFocusSession(service, id, type) {
    private val TAG3 = "BackgroundSession"
    /**
     * Holds the step that unregisters the receiver registered in registerActionReceiver; clearing
     * it runs that step.
     */
    private val disposables = CompositeDisposable()

    /**
     * Bundles the notification id, the notification itself and the actions whose broadcasts the
     * receiver listens for.
     */
    data class NotificationInfo(
            val id: Int,
            val notification: Notification,
            val actions: List<PlaybackService.Session.Action>
    )

    override fun onPlayerAttached(player: Player) {
        super.onPlayerAttached(player)
        Logger.e(TAG3, "onGotFocus")
        // This also starts the foreground notification, so the notification appears as soon as a
        // player is attached.
        registerActionReceiver()
    }

    override fun onPlayerDetached(player: Player) {
        super.onPlayerDetached(player)
        Logger.e(TAG3, "onLostFocus")
        // CompositeDisposable.clear disposes the unregistration step but leaves the container
        // usable for the next attach.
        disposables.clear()
        if (hasForegroundId) {
            stopSelfSession()
        }
    }

    protected open fun onActionReceived(actionType: Int) {}

    @JvmOverloads
    protected fun cancelNotification(id: Int? = foregroundId) {
        id?.let {
            runCatching {
                NotificationManagerCompat.from(appContext).cancel(it)
            }
        }
    }

    protected fun createDefaultNotification(
            channelId: String,
            channelName: String,
            smallIcon: Int,
            actions: List<PlaybackService.Session.Action> = emptyList(),
            block: ((NotificationCompat.Builder) -> Unit)? = null
    ): Notification {
        // On API 26 and above a notification needs an existing channel, so the channel is ensured
        // before building.
        createChannel(channelId, channelName)
        return NotificationCompat.Builder(service, channelId).let { builder ->
            val style = MediaStyle()
            builder.setStyle(style)
            player?.media?.mediaMeta?.title?.let {
                builder.setContentTitle(it)
            }
            builder.setSmallIcon(smallIcon)
            builder.setShowWhen(false)
            builder.setWhen(0)
            // The notification is ongoing and alerts only once while playing; in any other state
            // the user can swipe it away.
            val playingState = player?.state === Player.PlayerState.PLAYING
            builder.setOngoing(playingState)
            builder.setOnlyAlertOnce(playingState)
            // Compact-view indices are positions in the actions list; for example, actions [prev,
            // play, next] with only play and next flagged give indices 1 and 2.
            style.setShowActionsInCompactView(
                    *(ArrayList<Int>().apply {
                        actions.forEachIndexed { index, action ->
                            action.addTo(builder)
                            if (action.isShowInCompactView) {
                                add(index)
                            }
                        }
                    }.toIntArray())
            )
            // The caller's block runs last, so it can override any of the defaults set above.
            block?.invoke(builder)
            builder.build()
        }
    }

    @JvmOverloads
    protected fun invalidateNotification(reason: String = "") {
        Logger.e(TAG3, "invalidateNotification: `$reason`")
        val foregroundNotificationId = foregroundId
        if (foregroundNotificationId != null) {
            notificationInfo?.let { notificationInfo ->
                if (foregroundNotificationId != notificationInfo.id) {
                    cancelNotification(foregroundNotificationId)
                    stopForegroundNotification()
                    startForegroundNotification(
                            notificationInfo.id,
                            notificationInfo.notification
                    )
                } else {
                    updateNotification(notificationInfo.notification)
                }
            }
        }
    }

    protected fun registerActionReceiver() {
        notificationInfo?.let { notificationInfo ->
            if (notificationInfo.actions.isNotEmpty()) {
                // Each action adds one filter entry, built from its class's canonical name and its
                // title.
                val filter = IntentFilter().apply {
                    notificationInfo.actions.forEach {
                        // broadcast action name: "ACTION_<action class>.<action name>"
                        addAction("ACTION_" + it.javaClass.canonicalName + "." + it.title)
                    }
                }
                // The actions are this app's own broadcasts; API 33+ wants that said.
                if (Build.VERSION.SDK_INT >= 33) {
                    appContext.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    appContext.registerReceiver(actionReceiver, filter)
                }
                // The unregistration is deferred to disposables, which is cleared in
                // onPlayerDetached.
                disposables.add(Disposables.fromAction { appContext.unregisterReceiver(actionReceiver) })
            }
            // The foreground notification starts even when there are no actions and no receiver
            // was registered.
            startForegroundNotification(
                    notificationInfo.id,
                    notificationInfo.notification
            )
        }
    }

    protected fun updateNotification(notification: Notification) {
        // Does nothing when the session has no foreground id; errors from notify are swallowed.
        foregroundId?.let { notificationId ->
            runCatching {
                NotificationManagerCompat.from(appContext).notify(notificationId, notification)
            }
        }
    }

    override fun release(waitComplete: Long, extras: Bundle?) {
        cancelNotification()
        super.release(waitComplete, extras)
    }

    override fun onStateChanged(state: Player.PlayerState) {
        invalidateNotification("onStateChanged")
    }

    private val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            // 999 is the fallback for intents that lack the action-type extra; these are logged
            // and then ignored.
            val index = intent.getIntExtra("__ACTION_TYPE__", 999)
            Logger.z(TAG3, "Action Broadcast: ${intent.action} type=${getActionNameOf(index)}")
            if (index != 999) {
                onActionReceived(index)
            }
        }
    }

    /**
     * Null means no receiver is registered and no notification is started or updated.
     */
    protected abstract val notificationInfo: NotificationInfo?

    companion object {
        @JvmStatic
        @JvmOverloads
        @Suppress("SameParameterValue")
        fun createChannel(
                channelId: String,
                name: String = channelId
        ) {
            // Channels exist only on API 26 and above; on older versions this does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationManager = (Player.player.context
                        .getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
                // An existing channel with the same id causes an early return, so its name and
                // importance stay unchanged.
                if (notificationManager?.notificationChannels?.find { channel -> channel.id == channelId } != null) {
                    return
                }

                val importance = NotificationManager.IMPORTANCE_LOW
                val notificationChannel = NotificationChannel(channelId, name, importance)
                notificationManager?.createNotificationChannel(notificationChannel)
            }
        }
    }
}
