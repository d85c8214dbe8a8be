/*
 * Checks PlayerBuilder against a Fake player. The session it wraps adds the builder's player
 * listener, analytics listener and retry policy on start, and removes them in the same order on
 * stop. attachAndPlay sets the source before play and leaves no session value on the player.
 */
package com.naver.prismplayer

import com.naver.prismplayer.analytics.AnalyticsListener
import com.naver.prismplayer.player.PlayerListener
import com.naver.prismplayer.player.PrismPlayerApi
import com.naver.prismplayer.player.RetryPolicy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerBuilderTest {

    private val fake = Fake()
    private val player = fake.of<PrismPlayerApi>()
    private val listener = object : PlayerListener {}
    private val analytics = object : AnalyticsListener {}
    /**
     * A RetryPolicy that returns null for every call; only its add and remove are tracked here.
     */
    private val policy = RetryPolicy { _, _, _, _ -> null }

    @Before
    fun install() {
        // Installs a fresh fake config, so PrismPlayerApi has one during each test.
        installFakeConfig()
    }

    private fun session() = PlayerBuilder(MediaSource.EMPTY, player)
        .addPlayerListener(listener)
        .addAnalyticsListener(analytics)
        .addPlayerInterceptor(policy)
        .wrapSession(NoopSession())

    @Test
    fun startRegistersTheBuilderListenersAndStopRemovesThem() {
        val session = session()

        session.onStart(player, Media(emptyList<MediaStreamSet>()))
        // The policy given to addPlayerInterceptor reaches the player as addRetryPolicy, after
        // both listeners.
        assertEquals(listOf("addPlayerListener", "addAnalyticsListener", "addRetryPolicy"), fake.names().filter { it.startsWith("add") })

        session.onStop(player)
        assertEquals(listOf("removePlayerListener", "removeAnalyticsListener", "removeRetryPolicy"), fake.names().filter { it.startsWith("remove") })
    }

    @Test
    fun attachAndPlayLoadsTheSourceThroughTheWrappedSessionThenPlays() {
        val media = Media(emptyList<MediaStreamSet>())
        PlayerBuilder(MediaSourceWrapper(media), player).attachAndPlay()

        // Filtering to these two names ignores the builder's other calls; the order shows that
        // play follows setSource.
        assertEquals(listOf("setSource", "play"), fake.names().filter { it == "setSource" || it == "play" })
        // The session value is null or was never set.
        assertEquals(null, fake.values["session"])
    }
}
