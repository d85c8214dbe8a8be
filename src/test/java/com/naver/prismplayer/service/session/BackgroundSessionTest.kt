/*
 * Tests BackgroundSession: it posts a notification with action buttons, brings the service to the
 * foreground with it, and routes button presses back to onActionReceived. Session declares two
 * actions, pause (enabled) and next (disabled), and builds its notification lazily. Attaching a
 * player through onPlayerAttached triggers the foreground call, so the test attaches before
 * checking. Buttons are exercised by handing each action's pending intent to the receivers
 * registered for that intent's action.
 */
package com.naver.prismplayer.service.session

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.naver.prismplayer.Fake
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.service.PlaybackService
import com.naver.prismplayer.service.toPendingIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundSessionTest {
    class Service : PlaybackService() {
        /**
         * Sessions are built directly in the test, so this factory is never called.
         */
        override fun createSessionInternal(sessionId: Int, extra: Bundle?): Session = error("unused")
    }

    class Session(service: PlaybackService) : BackgroundSession(service, 1, 5) {
        val received = mutableListOf<Int>()
        val actions = listOf(
            PlaybackService.Session.Action(2, "pause", android.R.drawable.ic_media_pause, isShowInCompactView = true),
            PlaybackService.Session.Action(5, "next", android.R.drawable.ic_media_next, isEnabled = false)
        )
        /**
         * Built on first read, after construction; createDefaultNotification gets channel id
         * "playback", the channel name, a small icon and both actions, and the notification id is
         * 77.
         */
        override val notificationInfo by lazy {
            NotificationInfo(77, createDefaultNotification("playback", "Playback", android.R.drawable.ic_media_play, actions), actions)
        }
        override fun onActionReceived(actionType: Int) { received += actionType }
        fun attach(player: PrismPlayerApi) = onPlayerAttached(player)
    }

    @Test
    fun theNotificationGoesForegroundAndItsButtonsComeBackToTheSession() {
        installFakeConfig()
        val service = Robolectric.buildService(Service::class.java).create().get()
        val session = Session(service)
        session.attach(Fake().of())

        // Attaching alone is expected to give the session a foreground id and make 77 the
        // service's last foreground notification.
        assertTrue(session.hasForegroundId)
        assertEquals(77, shadowOf(service).lastForegroundNotificationId)
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id passed to createDefaultNotification must now exist.
        assertNotNull(manager.getNotificationChannel("playback"))
        // Both actions, including the disabled one, appear as buttons.
        assertEquals(2, shadowOf(service).lastForegroundNotification.actions.size)

        // the broadcast each button sends reaches the receiver registered for its action
        val receivers = shadowOf(service.application).registeredReceivers
        session.actions.forEach { action ->
            val intent = shadowOf(action.toPendingIntent(service)).savedIntent
            // Only receivers whose filter matches the intent's action get it, as with a real
            // broadcast.
            receivers.filter { it.intentFilter.hasAction(intent.action) }
                .forEach { it.broadcastReceiver.onReceive(service, intent) }
        }
        // a disabled action is sent as "nothing" and not handed on
        assertEquals(listOf(2), session.received)
    }
}
