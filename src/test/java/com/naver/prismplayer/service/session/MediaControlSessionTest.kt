/*
 * Exercises the media-session layer of the playback service under Robolectric. The first test
 * builds a Session on a created PlaybackService and feeds it media-button intents and a custom
 * command, recording which action ids reach handleAction. It then attaches a fake player and reads
 * the playback state through a MediaControllerCompat bound to the session token. The second test
 * captures the transport callback that PlayerMediaController installs on a MediaSessionCompat. It
 * checks that play and pause reach the command handler only while a player is attached. Posted
 * work runs only when the main looper is idled, so each check follows an idle.
 */
package com.naver.prismplayer.service.session

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import com.naver.prismplayer.Fake
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.service.PlaybackService
import com.naver.prismplayer.service.mediasession.PlayerMediaController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MediaControlSessionTest {
    /**
     * A concrete service so Robolectric can build and create one; the tests construct Session
     * themselves instead of asking the service for one.
     */
    class Service : PlaybackService() {
        override fun createSessionInternal(sessionId: Int, extra: Bundle?): Session = error("unused")
    }

    class Session(service: PlaybackService) : MediaControlSession(service, 3) {
        /**
         * Every action id passed to handleAction, in arrival order, so the final assertion shows
         * how each key and command was mapped.
         */
        val handled = mutableListOf<Int>()
        /**
         * Three actions with ids 3, 5 and 7; the disabled one, 7, is expected to stay out of the
         * playback state's action mask.
         */
        private val actions = listOf(
            Action(3, "playpause", android.R.drawable.ic_media_pause),
            Action(5, "next", android.R.drawable.ic_media_next),
            Action(7, "rewind", android.R.drawable.ic_media_rew, isEnabled = false)
        )
        /**
         * Built on first read; the 31 given here is the id that the assertion on the service's
         * last foreground notification expects.
         */
        override val controlInfo by lazy {
            MediaControlInfo(31, androidx.core.app.NotificationCompat.Builder(service, "c")
                .setSmallIcon(android.R.drawable.ic_media_play).build(), actions, null)
        }
        /**
         * Records the id and reports it handled unless it is 999, so onHandleMediaButton returns
         * false for a key that arrives as 999, as the volume-up key does below.
         */
        override fun handleAction(actionId: Int, extras: Bundle?): Boolean {
            handled += actionId
            return actionId != 999
        }
        /**
         * Exposes the protected mediaSession so the test can build a controller from its token.
         */
        val session get() = mediaSession
        fun attach(player: PrismPlayerApi) = attachPlayer(player, 0, 1)
    }

    private fun key(code: Int) = Intent(Intent.ACTION_MEDIA_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code))

    @Test
    fun mediaKeysAndCommandsReachTheSessionsActionsAndTheStateMirrorsThePlayer() {
        val service = Robolectric.buildService(Service::class.java).create().get()
        val session = Session(service)
        assertTrue(session.isForegroundCapable())
        // Constructing the session alone puts the service in the foreground with the notification
        // from controlInfo.
        assertEquals(31, shadowOf(service).lastForegroundNotificationId)

        // with play/pause enabled, a pause key toggles; fast-forward maps to its own action
        assertTrue(session.onHandleMediaButton(null, key(KeyEvent.KEYCODE_MEDIA_PAUSE)))
        // Its return value is not asserted; the handled list below shows it arrived as id 6.
        session.onHandleMediaButton(null, key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
        assertFalse(session.onHandleMediaButton(null, key(KeyEvent.KEYCODE_VOLUME_UP)))
        // A custom command carrying action 5 reaches handleAction just as a mapped key does.
        session.onCommand(MediaControlSession.CONTROL_ACTION_TYPE, Bundle().apply {
            putInt(MediaControlSession.EXTRA_ACTION_KEY, 5)
        })
        assertEquals(listOf(3, 6, 999, 5), session.handled)

        val fake = Fake().apply { values["state"] = PrismPlayerApi.PlayerState.PLAYING }
        session.attach(fake.of())
        // The state update is posted to the main looper, so the controller sees PLAYING only after
        // the looper is drained.
        shadowOf(Looper.getMainLooper()).idle()
        val controller = MediaControllerCompat(service, session.session.sessionToken)
        val state = controller.playbackState
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.state)
        // disabled rewind is not offered; play/pause and next are enabled, then masked on report
        assertEquals(PlaybackStateCompat.ACTION_SKIP_TO_NEXT, state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
        assertEquals(0L, state.actions and PlaybackStateCompat.ACTION_REWIND)
        session.release(0, null)
    }

    @Test
    fun aPlayOrAPauseReachesTheHandlerOnceWhenPlayPauseIsEnabledBesideIt() {
        // The platform's session hands each transport command to the session's callback.
        var transport: MediaSessionCompat.Callback? = null
        // setCallback is overridden to keep the last non-null callback, which is how the test
        // reaches the controller's transport callbacks.
        val session = object : MediaSessionCompat(RuntimeEnvironment.getApplication(), "test") {
            override fun setCallback(callback: Callback?, handler: Handler?) {
                super.setCallback(callback, handler)
                if (callback != null) transport = callback
            }
        }
        val mediaController = PlayerMediaController(RuntimeEnvironment.getApplication(), session)
        val commands = mutableListOf<Long>()
        // Records each action the controller forwards; returning true marks every one as handled.
        mediaController.commandHandler = { _, action, _ -> commands += action; true }
        mediaController.attachPlayer(Fake().apply { values["state"] = PrismPlayerApi.PlayerState.PAUSED }.of())

        transport!!.onPlay()
        shadowOf(Looper.getMainLooper()).idle()
        transport!!.onPause()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(PlaybackStateCompat.ACTION_PLAY, PlaybackStateCompat.ACTION_PAUSE), commands)

        // a command posted just before the player is detached is dropped, not run on a null player
        transport!!.onPlay()
        // Detaching before the looper runs is the case under test: the queued onPlay must find no
        // player and add nothing.
        mediaController.detachPlayer()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, commands.size)
    }
}
