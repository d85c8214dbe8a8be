/*
 * Calls retry policies' decide directly with a built error, a retry count, an elapsed time and a
 * player made by Fake. Each call is checked for its RetryDecision or for null, meaning no retry.
 * The Fake engine's values map supplies what the player returns, such as its source and load
 * control. CacheUtils.cache is set for one test and cleared at its end.
 */
package com.naver.prismplayer.player

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.upstream.cache.Cache
import com.naver.prismplayer.EventListener
import com.naver.prismplayer.Fake
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.utils.CacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RetryPoliciesTest {

    private val engine = Fake()
    private val player = engine.of<PlayerControls>()

    /**
     * A renderer error whose cause is a decoder initialization failure, with
     * ERROR_CODE_DECODER_INIT_FAILED as its code.
     */
    private fun decoderError() = ExoPlaybackException.createForRenderer(
        MediaCodecRenderer.DecoderInitializationException(Format.Builder().build(), null, false, 0),
        "video", 0, null, 4, false, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
    )

    @Test
    fun decoderFailuresAreRetriedWithGrowingDelaysAndFewerFeatures() {
        val policy = DelayRetryPolicy(listOf(100L, 300L))

        val first = policy.decide(decoderError(), 0, 0, player)!!
        assertEquals(100L, first.delay)
        assertEquals(setOf(EventListener.CHUNKLESS_PREPARATION), first.deniedFeatures)
        val second = policy.decide(decoderError(), 1, 0, player)!!
        assertEquals(300L, second.delay)
        assertEquals(setOf(EventListener.CHUNKLESS_PREPARATION, EventListener.VIDEO_HW_DECODER), second.deniedFeatures)

        assertNull("out of delays", policy.decide(decoderError(), 2, 0, player))
        assertNull("not a decoder failure", policy.decide(IOException("net"), 0, 0, player))
    }

    @Test
    fun aCacheReadErrorDropsTheCachedEntryAndRetriesWithoutTheCache() {
        // Two cached keys from different contents; only the one tagged cache_content_id=clip-1
        // matches the source's cacheKey.
        val cache = Fake().apply { values["keys"] = setOf("/a/seg0.ts?cache_content_id=clip-1", "/b/seg0.ts?cache_content_id=clip-2") }
        CacheUtils.cache = cache.of<Cache>()
        engine.values["source"] = PlayerTrackSelection(emptyList(), features = setOf(EventListener.PLAYBACK_CACHE), cacheKey = "clip-1")
        engine.values["loadControl"] = PlaybackParams()
        // A source error as the engine hands it on: its IOException cause.
        val error = IOException("cache")

        val decision = CacheErrorPolicy().decide(error, 0, 0, player)!!

        assertEquals(setOf(EventListener.PLAYBACK_CACHE), decision.deniedFeatures)
        // The content's entries are those tagged with its cache key.
        assertEquals(listOf("removeResource" to listOf<Any?>("/a/seg0.ts?cache_content_id=clip-1")), cache.calls.filter { it.first == "removeResource" })
        // A retry count of 1 gets null, because the cache is dropped on the first error only.
        assertNull("only the first error", CacheErrorPolicy().decide(error, 1, 0, player))
        CacheUtils.cache = null
    }

    @Test
    fun aStreamBehindTheLiveWindowRestartsWhereverItSitsInTheCauseChain() {
        // BehindLiveWindowException sits two levels down, inside an IOException inside the
        // ExoPlaybackException. A count of 3 still restarts.
        val error = ExoPlaybackException.createForSource(IOException(BehindLiveWindowException()), 1002)

        assertEquals(RetryPolicy.ACTION_RESTART, BehindLiveWindowInterceptor().decide(error, 3, 0, player)!!.action)
        assertNull(BehindLiveWindowInterceptor().decide(IOException(), 0, 0, player))
    }

    @Test
    fun playbackRetriesStopAtTheirLimitsAndWithoutACause() {
        installFakeConfig()
        // Count 0 at time 0 restores after 200. Count 2 reaches maxRetryCount and an elapsed
        // 10_000 reaches maxTotalTime, so both get null. An IOException without a cause is not
        // retried.
        val policy = PlaybackRetryPolicy(retryDelay = 200, maxRetryCount = 2, maxTotalTime = 10_000)
        val error = IOException(IOException("reset"))

        assertEquals(RetryPolicy.RetryDecision(RetryPolicy.ACTION_RESTORE, 200), policy.decide(error, 0, 0, player))
        assertNull(policy.decide(error, 2, 0, player))
        assertNull(policy.decide(error, 0, 10_000, player))
        assertNull(policy.decide(IOException("no cause"), 0, 0, player))
    }
}
