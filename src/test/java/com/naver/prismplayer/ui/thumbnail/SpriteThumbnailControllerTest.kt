/*
 * Runs the thumbnail classes against a local NanoHTTPD server that answers every path with the
 * same 160 x 60 PNG and records each requested path. SpriteThumbnailController must pick the right
 * tile of the right sprite sheet for a position. ThumbnailPreview must ask for the widest live
 * track's image of the current second. ThumbnailPlayerView must pass through its load and play
 * states in order. Loading finishes asynchronously, so each test polls with runUntil.
 */
package com.naver.prismplayer.ui.thumbnail

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.os.Looper
import com.naver.prismplayer.Media
import com.naver.prismplayer.MediaAssetSet
import com.naver.prismplayer.MediaSourceWrapper
import com.naver.prismplayer.installFakeConfig
import com.naver.prismplayer.ui.thumbnail.ThumbnailPlayerView.State
import com.naver.prismplayer.StreamConfig
import com.naver.prismplayer.ThumbnailTrack
import com.squareup.picasso.Picasso
import fi.iki.elonen.NanoHTTPD
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpriteThumbnailControllerTest {

    /**
     * At 160 x 60, the sheet holds exactly 4 columns by 2 rows of 40 x 30 tiles.
     */
    private val sheet: ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(160, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Filled on the server's threads while the test thread reads it, so a copy-on-write list is
     * used.
     */
    private val requested = CopyOnWriteArrayList<String>()

    private val server = object : NanoHTTPD("localhost", 0) {
        override fun serve(session: IHTTPSession): Response {
            requested += session.uri
            return newFixedLengthResponse(Response.Status.OK, "image/png", ByteArrayInputStream(sheet), sheet.size.toLong())
        }
    }.apply { start(NanoHTTPD.SOCKET_READ_TIMEOUT, true) }

    @Before
    fun setUp() {
        // The host app's Picasso; the sandbox keeps the first one made.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).build()) }
    }

    @After
    fun stop() = server.stop()

    /**
     * Alternates 20 ms of main-looper time with a short real sleep, so both posted work and
     * network replies can progress. After 20 seconds it returns without failing, and the following
     * assert reports what is missing.
     */
    private fun runUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    @Test
    fun aSeekPositionShowsItsTileOfTheServedSpriteSheet() {
        val base = "http://localhost:${server.listeningPort}"
        // Two sheets of 2 rows x 4 columns of 40 x 30 tiles, a tile a second.
        val sprites = StreamConfig(arrayOf(Uri.parse("$base/s0.png"), Uri.parse("$base/s1.png")), 40, 30, 16, 2, 4, 1000)
        val rects = CopyOnWriteArrayList<RectF>()
        val controller = SpriteThumbnailController()
        controller.view = object : ThumbnailController.ThumbnailListener {
            override fun onRectChanged(rect: RectF, immediate: Boolean) {
                rects += rect
            }

            override fun onBitmap(bitmap: Bitmap?, force: Boolean) = Unit
            override fun onError(e: Exception?) = Unit
            override fun onFinished() = Unit
        }

        // 16 seconds at one tile per second is 16 tiles, which fills both sheets of 8.
        controller.load(Media(emptyList<com.naver.prismplayer.MediaStreamSet>(), durationInMsec = 16_000, mediaResource = MediaAssetSet(streamConfig = sprites)))
        runUntil { rects.isNotEmpty() }
        // Position 0 is the first tile of the first sheet, at the top left.
        assertEquals(RectF(0f, 0f, 40f, 30f), rects.last())

        // 13.5 s is tile 13: the second sheet's tile 5, in its second row and second column.
        controller.seekTo(13_500)
        // Waits for a second rect, the one that follows the seek.
        runUntil { rects.size > 1 }
        // 13,500 / 1,000 = tile 13 and 13 - 8 = 5 on the second sheet. 5 / 4 = row 1 and 5 % 4 =
        // column 1, so x is 40 to 80 and y is 30 to 60.
        assertEquals(RectF(40f, 30f, 80f, 60f), rects.last())
        // distinct allows a sheet to be fetched more than once, but both sheets must appear, in
        // order.
        assertEquals(listOf("/s0.png", "/s1.png"), requested.distinct())
        // The controller keeps the seek position as its current position.
        assertEquals(13_500L, controller.currentPosition)
        controller.stop()
    }

    @Test
    fun aLivePreviewShowsTheWidestTracksThumbnailOfTheCurrentSecond() {
        val base = "http://localhost:${server.listeningPort}"
        // The tracks are 100, 300 and 200 wide and all started 5 s ago, and {ts} in each URL
        // template is replaced by the timestamp.
        val tracks = listOf(100, 300, 200).map { ThumbnailTrack("$base/w$it/{ts}.png", it, System.currentTimeMillis() - 5_000, "{ts}") }
        var bitmaps = 0
        val preview = ThumbnailPreview()
        preview.view = object : ThumbnailController.ThumbnailListener {
            override fun onRectChanged(rect: RectF, immediate: Boolean) = Unit
            override fun onBitmap(bitmap: Bitmap?, force: Boolean) {
                bitmaps++
            }

            override fun onError(e: Exception?) = Unit
            override fun onFinished() = Unit
        }

        preview.load(Media(emptyList<com.naver.prismplayer.MediaStreamSet>(), isLive = true, mediaResource = MediaAssetSet(thumbnailTracks = tracks)))
        runUntil { bitmaps > 0 }

        // Exactly one image is fetched: from the widest track, for second 5 or 6, since time may
        // pass between building the tracks and loading.
        val path = requested.single()
        assertTrue(path, path.matches(Regex("/w300/[56]\\.png")))
        assertTrue(preview.isAttached)
        preview.stop()
    }

    @Test
    fun theViewLoadsAMediaThroughTheInstalledLoaderAndPlaysItsSprites() {
        installFakeConfig()
        val base = "http://localhost:${server.listeningPort}"
        // One sheet of 8 tiles, which with 8 seconds of media at one tile a second is the whole
        // media.
        val sprites = StreamConfig(arrayOf(Uri.parse("$base/s0.png")), 40, 30, 8, 2, 4, 1000)
        val media = Media(emptyList<com.naver.prismplayer.MediaStreamSet>(), durationInMsec = 8_000, mediaResource = MediaAssetSet(streamConfig = sprites))
        val states = CopyOnWriteArrayList<State>()
        val view = ThumbnailPlayerView(RuntimeEnvironment.getApplication())
        view.onStateChangedListener = object : ThumbnailPlayerView.StateChangedListener {
            override fun onStateChanged(state: State) {
                states += state
            }
        }

        view.load(MediaSourceWrapper(media))
        // A play asked while loading applies once the sheet is there.
        view.play()
        runUntil { view.state == State.PLAYING }
        view.pause()

        // The play asked for during LOADING does not jump ahead: LOADED comes first, then PLAYING,
        // then the pause.
        assertEquals(listOf(State.LOADING, State.LOADED, State.PLAYING, State.PAUSED), states)
        view.release()
        // release returns the view to IDLE.
        assertEquals(State.IDLE, view.state)
    }
}
