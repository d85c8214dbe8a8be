/*
 * Checks how PlayerHandle and PlayerFocus share one engine among handles by priority, with the
 * engine factory swapped so each created player is a recorded Fake. The tests cover handing the
 * player to the smaller priority value and back on release, a timed release, a paused group
 * holding back the handover until resume, and replay on subscribe.
 */
package com.naver.prismplayer.player

import android.content.Context
import android.os.Looper
import com.naver.prismplayer.Fake
import com.naver.prismplayer.installFakeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerFocusTest {

    private val created = mutableListOf<Fake>()
    private val events = mutableListOf<String>()

    @Before
    fun install() {
        val config = installFakeConfig()
        config.values["engineFactory"] = object : PrismPlayerApi.Factory {
            override fun create(context: Context, data: Any?): PrismPlayerApi = Fake().also { created += it }.of()
        }
        // Clears the focus state left by earlier tests.
        PlayerFocus.reset()
    }

    /**
     * Each focus change is logged as "name:focused", so tests can assert the exact order of gains
     * and losses.
     */
    private fun listener(name: String) = FocusListenerAdapter { _, focused, _ -> events += "$name:$focused" }

    @Test
    fun theStrongestHandleHoldsTheOneSharedPlayerUntilItLetsGo() {
        val a = PlayerHandle.focusPlayerWith(100, listener("a"))
        val player = a.player!!
        // b's 50 is a smaller value than a's 100, so b takes the player from a.
        val b = PlayerHandle.focusPlayerWith(50, listener("b"))

        assertSame(player, b.player)
        assertNull(a.player)
        assertSame(b, PlayerHandle.focusedPlayer)
        assertEquals(50, PlayerHandle.focusedPriority)

        b.release()
        assertSame(a, PlayerHandle.focusedPlayer)
        assertSame(player, a.player)
        // a gains, loses to b, b gains, b loses on release, and a regains.
        assertEquals(listOf("a:true", "a:false", "b:true", "b:false", "a:true"), events)

        a.release()
        assertNull(PlayerHandle.focusedPlayer)
        // One engine served both handles, and it is released once the last handle lets go.
        assertEquals(1, created.size)
        assertEquals("release", created[0].names().last())
    }

    @Test
    fun aHandleReleasedAfterATimeoutHandsTheFocusBack() {
        val a = PlayerHandle.focusPlayerWith(100)
        val b = PlayerHandle.focusPlayerWith(50)

        b.releaseAfter(1000)
        // At 999 ms b still holds focus; the final millisecond runs the delayed release.
        shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS)
        assertSame(b, PlayerHandle.focusedPlayer)

        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS)
        assertSame(a, PlayerHandle.focusedPlayer)
    }

    @Test
    fun aHandleThatTookTheHeadWhileTheGroupWasPausedGetsThePlayerOnResume() {
        val a = PlayerHandle.focusPlayerWith(100)
        val player = a.player!!
        val group = PlayerFocus.getGroupById(100)

        group.setPaused(true)
        val b = PlayerHandle.focusPlayerWith(50)
        // While the group is paused, b is the head but gets no player until resume.
        assertNull(b.player)
        group.setPaused(false)
        assertSame(player, b.player)

        group.setPaused(true)
        b.release()
        group.setPaused(false)
        assertSame(player, a.player)
    }

    @Test
    fun aSubscriberHearsTheCurrentPlayerAtOnceOnlyWhenItAsksForAReplay() {
        val a = PlayerHandle.focusPlayerWith(100)
        a.subscribe(true, listener("replayed"))
        a.subscribe(false, listener("waiting"))
        assertEquals(listOf("replayed:true"), events)
        a.release()
        events.clear()

        // Its own listener hears focus at once, and of the two subscribers only the replaying one
        // hears it too.
        val shared = PlayerFocus.requestFocus(100, listener("shared"))
        shared.subscribe(true, listener("shared-replayed"))
        shared.subscribe(false, listener("shared-waiting"))
        assertEquals(listOf("shared:true", "shared-replayed:true"), events)
    }
}
