/*
 * Runs PlaybackService under Robolectric with a subclass whose sessions record commands and
 * release and can refuse the foreground. Starts queue until the service gets a start command with
 * its action. The tests follow a session from start through a command to delayed stop and
 * self-stop, and check that a session unable to go foreground is released with an error, or
 * silently when its caller is gone.
 */
package com.naver.prismplayer.service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlaybackServiceTest {

    class TestSession(service: PlaybackService, id: Int, private val capable: Boolean) :
        PlaybackService.Session(service, id) {
        val commands = mutableListOf<Int>()
        var released = false
        override fun isForegroundCapable() = capable
        override fun onCommand(msg: Int, extra: Bundle?) { commands += msg }
        override fun release(delay: Long, extra: Bundle?) { released = true }
    }

    class TestService : PlaybackService() {
        val created = mutableListOf<TestSession>()
        /**
         * The capable flag comes from the start extra and defaults to true.
         */
        override fun createSessionInternal(sessionId: Int, extra: Bundle?): Session =
            TestSession(this, sessionId, extra?.getBoolean("capable", true) ?: true).also { created += it }
    }

    private val context = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aQueuedStartCreatesTheSessionAndTheLastStopEndsTheService() {
        val controller = Robolectric.buildService(TestService::class.java).create()
        val service = controller.get()
        val results = mutableListOf<Pair<Int, Exception?>>()
        // The start is queued; the callback reports the session id and any error.
        PlaybackService.startSessionWithLambda(context, 7) { id, e -> results += id to e }
        // the command waits until the service is started with its action
        assertFalse(PlaybackService.isSessionActive(7))
        // Delivering the action runs the queued start, and the callback fires within startCommand,
        // before any idle.
        controller.withIntent(Intent(PlaybackService.SERVICE_NAME)).startCommand(0, 1)

        assertEquals(listOf<Pair<Int, Exception?>>(7 to null), results)
        assertTrue(PlaybackService.hasAnySession())
        PlaybackService.sendCommand(context, 7, 42)
        // Commands reach the session through the main looper, so it is idled first.
        idle()
        assertEquals(listOf(42), service.created.single().commands)

        PlaybackService.stopSessionDelayedLegacy(context, 7)
        idle()
        assertTrue(service.created.single().released)
        assertFalse(PlaybackService.hasAnySession())
        // Releasing the last session does not stop the service at once; after 500 ms more of
        // looper time it has stopped itself.
        assertFalse(shadowOf(service).isStoppedBySelf)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
    }

    @Test
    fun aSessionThatCannotGoForegroundIsReleasedWithAnError() {
        val controller = Robolectric.buildService(TestService::class.java).create()
        var error: Exception? = null
        PlaybackService.startSessionWithLambda(context, 8, Bundle().apply { putBoolean("capable", false) }) { _, e -> error = e }
        controller.withIntent(Intent(PlaybackService.SERVICE_NAME)).startCommand(0, 1)

        // A session that cannot go foreground fails the start with IllegalStateException, is
        // released, and is not active.
        assertTrue(error is IllegalStateException)
        assertTrue(controller.get().created.single().released)
        assertFalse(PlaybackService.isSessionActive(8))
        // a stop for an unknown id is dropped without its callback
        var called: Int? = null
        PlaybackService.stopSessionNow(context, 8) { id, _ -> called = id }
        idle()
        assertNull(called)

        // started from a screen that is gone before the start runs: released all the same, unheard
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        error = null
        PlaybackService.startSessionWithLambda(screen.get(), 9, Bundle().apply { putBoolean("capable", false) }) { _, e -> error = e }
        screen.destroy()
        // Start id 2 delivers the second queued start, the one for session 9.
        controller.withIntent(Intent(PlaybackService.SERVICE_NAME)).startCommand(0, 2)
        assertNull(error)
        // created.last() is session 9's, made after session 8's.
        assertTrue(controller.get().created.last().released)
        assertFalse(PlaybackService.isSessionActive(9))
        controller.destroy()
    }
}
