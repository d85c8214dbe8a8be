/*
 * Tests OemPlayer on Robolectric's MediaPlayer shadow, extended here so that it keeps playback
 * params. The test registers a 10 s clip that takes 100 ms to prepare. It captures the shadow when
 * OemPlayer creates its MediaPlayer. It then advances the main looper by set amounts, which moves
 * the shadow's playback clock. Along the way it checks state, position, speed and the ordered list
 * of state events.
 */
package com.naver.prismplayer.player

import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.MediaStream
import com.naver.prismplayer.MediaStreamSet
import com.naver.prismplayer.player.PlayerControls.PlayerState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/** Robolectric's MediaPlayer stand-in, also keeping the playback params the platform holds natively. */
@Implements(MediaPlayer::class)
class ShadowParamsMediaPlayer : ShadowMediaPlayer() {
    /**
     * Keeps whatever setPlaybackParams last stored, so getPlaybackParams returns it and the test
     * can read the speed back.
     */
    var params: android.media.PlaybackParams = android.media.PlaybackParams()

    @Implementation
    fun getPlaybackParams(): android.media.PlaybackParams = params

    @Implementation
    fun setPlaybackParams(params: android.media.PlaybackParams) {
        this.params = params
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowParamsMediaPlayer::class])
class OemPlayerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("http://127.0.0.1:8080/clip.mp4")

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun aClipPlaysFromPreparingToItsEndAndReportsWhereItIs() {
        // The platform decoder's stand-in: a 10 s clip that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(10_000, 100))
        var platform: ShadowMediaPlayer? = null
        // The create listener hands over the shadow of the MediaPlayer that OemPlayer builds. It
        // is cast below to read the stored params.
        ShadowMediaPlayer.setCreateListener { _, shadow -> platform = shadow }
        val player = OemPlayer(context, null)
        val states = mutableListOf<PlayerState>()
        player.eventListener = { if (it is PlayerEvent2.PlaybackStateEvent) states += it.state }

        player.setLooping(true)
        // setLooping(true) was called first, so the state is PLAYING once the 100 ms prepare has
        // elapsed.
        player.prepare(PlayerTrackSelection(listOf(MediaStreamSet(0, listOf(MediaStream(uri))))), PlaybackParams(), true)
        idle(100)
        assertEquals(PlayerState.PLAYING, player.state)
        assertEquals(10_000L, player.duration)

        idle(4_000)
        // 4,000 ms of looper time moves the shadow's position by the same 4,000 ms.
        assertEquals(4_000L, player.currentPosition)
        player.setLooping(false)
        idle(1_000)
        assertEquals(PlayerState.PAUSED, player.state)
        // While paused, the position stays at 4,000 although another second has passed.
        assertEquals(4_000L, player.currentPosition)
        player.volume = 0.5f
        player.playbackSpeed = 1.5f
        player.seekTo(8_000L)
        idle(0)
        // idle(0) runs the seek completion that is already due.
        assertEquals(8_000L, player.currentPosition)
        assertEquals(1.5f, (platform as ShadowParamsMediaPlayer).params.speed)
        player.setLooping(true)

        // 2,000 ms of play from the 8,000 ms seek reaches the clip's 10,000 ms length, which puts
        // FINISHED last in the list.
        idle(2_000)
        // IDLE and PREPARING come from prepare. The rest follow the play, the pause, the play
        // again and the end.
        assertEquals(
            listOf(PlayerState.IDLE, PlayerState.PREPARING, PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.PLAYING, PlayerState.FINISHED),
            states
        )
    }
}
