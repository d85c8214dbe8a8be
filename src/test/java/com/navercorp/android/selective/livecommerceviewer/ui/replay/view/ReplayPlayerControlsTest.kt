/*
 * Drives the replay page's player controls with simulated finger taps, clicks and drags, and
 * checks what the overlay shows and what the player does. setUp starts the local viewer server and
 * installs the player config. Each test then opens a replay through open(), which waits until the
 * player reaches a given state, the broadcast state has arrived and the double-tap layer is laid
 * out. Tests change the player directly or through its views, then wait with TestMedia.runUntil on
 * its state or position. tearDown destroys the activity before stopping the server.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.replay.view

import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.garnotra.ec.live.naver.RealTimeAudioTrack
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.TestMedia
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomSeekThumbnailImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import viewerserver.ViewerServer

/**
 * The replay's player controls over its video, as a finger uses them, against the server stand-in.
 * The video plays at a device's pace: Robolectric's audio output takes every sample at once, so the
 * replay would reach its end within moments.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class ReplayPlayerControlsTest {

    /**
     * Started fresh for every test in setUp and handed back to LocalViewerApi.stop in tearDown;
     * tests also use its state to make media fail and read the requests it has logged.
     */
    private lateinit var server: ViewerServer
    /**
     * Assigned only by open(), so a test that fails before opening leaves it unset, which is why
     * tearDown checks it.
     */
    private lateinit var activity: ActivityController<FragmentActivity>

    @Before
    fun setUp() {
        // Set before the server and player are set up and before any page is made.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        server = LocalViewerApi.startStandIn()
        // The player is configured for each test with the application as its context, before any
        // page can create a player.
        PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() {
        // The lateinit check avoids an UninitializedPropertyAccessException that would hide the
        // real failure of a test that never reached open().
        if (::activity.isInitialized) activity.destroy()
        LocalViewerApi.stop(server)
    }

    /** Opens the replay of [path] as the pager shows it, until its video plays (or [state]) under its laid-out overlay. */
    private fun open(path: String = "replays/2001", state: PrismPlayerApi.PlayerState = PrismPlayerApi.PlayerState.PLAYING): ReplayViewerFragment {
        // setup() takes the activity through create, start and resume, so the fragment added below
        // goes straight to the resumed state.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // The request info joins the local server's base URL and the path, so with the default the
        // page asks for replay 2001.
        val page = ReplayViewerFragment.newInstance(CalreDexViewerRequestInfo("${server.baseUrl}/$path"))
        activity.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // All three conditions must hold at once: a player in the wanted state, a broadcast state
        // delivered by the view model, and a laid-out double-tap layer, because taps and isShown
        // checks need a measured overlay. player() stays null until the page has made its player,
        // hence the safe calls.
        TestMedia.runUntil {
            page.player()?.state == state && page.replayViewModel.broadcastStateLiveData.value != null &&
                page.requireView().findViewById<View>(R.id.view_double_tap)?.isLaidOut == true
        }
        return page
    }

    /**
     * Null until both the page's player manager and its player exist.
     */
    private fun ReplayViewerFragment.player() = getPrismPlayerManager()?.prismPlayer

    /**
     * The !! fails the test with a NullPointerException when the id is not in the page's layout.
     */
    private fun ReplayViewerFragment.view(id: Int): View = requireView().findViewById(id)!!


    @Test
    fun aFingersTapOnTheVideoShowsTheControls() {
        val page = open()
        // While the video plays, the controls start hidden; the tap below is what shows them.
        assertFalse(page.view(R.id.iv_seek_forward).isShown)
        // Paused, the video neither buffers (a loading player takes no tap) nor hides its controls by itself.
        page.player()!!.pause()
        TestMedia.runUntil { page.player()?.state == PrismPlayerApi.PlayerState.PAUSED }

        TestMedia.fingerTap(page.view(R.id.view_double_tap))
        assertTrue(page.view(R.id.iv_seek_forward).isShown)
        assertTrue(page.view(R.id.ib_custom_play_control).isShown)
    }

    @Test
    fun aStreamThatFailsShowsLoadingThenItsErrorAndTheRetryPlaysItAgain() {
        // The failing entry for this stream makes the server fail its media, so the player is
        // expected to go from initial buffering to an error.
        server.state.failingMedia["vod-2001"] = 1000
        // Opened at INITIAL_BUFFERING rather than PLAYING, because with failing media the player
        // never reaches playing before the error.
        val page = open(state = PrismPlayerApi.PlayerState.INITIAL_BUFFERING)
        // The state overlay shows loading while the player tries the stream.
        assertTrue(page.view(R.id.layout_player_loading).isShown)
        assertFalse(page.view(R.id.layout_player_error).isShown)

        TestMedia.runUntil { page.player()?.state == PrismPlayerApi.PlayerState.ERROR }
        assertFalse(page.view(R.id.layout_player_loading).isShown)
        assertTrue(page.view(R.id.layout_player_error).isShown)

        // The failures are cleared before the tap, which the retry needs in order to reach
        // PLAYING.
        server.state.failingMedia.clear()
        TestMedia.fingerTap(page.view(R.id.tv_player_retry))
        TestMedia.runUntil { page.player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        assertEquals(PrismPlayerApi.PlayerState.PLAYING, page.player()?.state)
        assertFalse(page.view(R.id.layout_player_error).isShown)
    }

    @Test
    fun theTenSecondStepsMoveThePausedVideoAndTheSpeedButtonSpeedsItUp() {
        val page = open()
        page.player()!!.pause()
        TestMedia.runUntil { page.player()?.state == PrismPlayerApi.PlayerState.PAUSED }
        // Positions are in milliseconds, and both steps below are measured from this start.
        val start = page.player()!!.currentPosition

        page.view(R.id.iv_seek_forward).performClick()
        // For example, from 12,000 ms the wait holds until at least 22,000 ms, and the assertion
        // then allows up to 300 ms beyond ten seconds on.
        TestMedia.runUntil { page.player()!!.currentPosition >= start + 10_000 }
        assertEquals(start + 10_000.0, page.player()!!.currentPosition.toDouble(), 300.0)
        TestMedia.run(600) // a button takes one tap in half a second
        page.view(R.id.iv_seek_backward).performClick()
        // The wait for less than start plus 5,000 only shows that the backward step began. The
        // assertion then requires the position to land within 300 ms of the start, which undoes
        // the forward step.
        TestMedia.runUntil { page.player()!!.currentPosition < start + 5_000 }
        assertEquals(start.toDouble(), page.player()!!.currentPosition.toDouble(), 300.0)

        page.player()!!.play() // the speed is set while the video plays
        TestMedia.runUntil { page.player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        TestMedia.run(1_000)
        // A single click is expected to step the speed straight to 1.5, both in the player and on
        // the button's label.
        page.view(R.id.tv_playback_speed).performClick()
        TestMedia.runUntil { page.player()!!.playbackSpeed == 1.5f }
        assertEquals(1.5f, page.player()!!.playbackSpeed)
        assertEquals("1.5x", (page.view(R.id.tv_playback_speed) as TextView).text.toString())
        val from = page.player()!!.currentPosition
        // At 1.5x, 3,000 ms of clock time covers about 4,500 ms of video. The 4,000 threshold
        // leaves 500 ms of slack, while normal speed would give only about 3,000.
        TestMedia.run(3_000)
        assertTrue(page.player()!!.currentPosition - from > 4_000) // 4.5 s of the video in 3 s
    }

    @Test
    fun aDragOfTheSeekBarShowsThePositionAndThePreviewThenSeeksWhereItEnds() {
        val page = open()
        // The tap shows the controls, so the seek bar is visible and can take the drag.
        TestMedia.fingerTap(page.view(R.id.view_double_tap))
        val bar = page.view(R.id.seek_bar_replay) as SeekBar
        // The returned function sends a motion event of the given action at a fraction along the
        // bar, 0.5 being halfway.
        val touch = TestMedia.finger(bar)

        // Pressing at 10 percent already changes the progress, and that change is when the
        // position label appears.
        touch(MotionEvent.ACTION_DOWN, 0.1f)
        assertTrue(page.view(R.id.tv_seek_position).isShown) // from the drag's first change
        touch(MotionEvent.ACTION_MOVE, 0.5f) // halfway: 1:30 of the 3:00 video
        // Half of a 180,000 ms video is 90,000 ms, shown as 01:30. Only the last five characters
        // are compared, so any text before the time does not matter.
        assertEquals("01:30", (page.view(R.id.tv_seek_position) as TextView).text.toString().takeLast(5))
        assertTrue(page.view(R.id.tv_seek_position).isShown)
        // The preview shows the replay's thumbnail of 1:30, from its master playlist's image stream.
        val preview = page.view(R.id.seek_thumbnail_view) as CalreDexCustomSeekThumbnailImageView
        assertTrue(preview.isShown)
        // Only the file name is compared; its 90 matches the 90 seconds the drag points at.
        assertEquals("vod-2001-90.png", preview.thumbnailUri!!.substringAfterLast('/'))
        // The image loads some time after the URI is set, so the drawable is awaited rather than
        // checked at once.
        TestMedia.runUntil { preview.drawable != null }
        assertNotNull(preview.drawable)

        touch(MotionEvent.ACTION_UP, 0.5f)
        // Lifting the finger at 0.5 seeks to about 90,000 ms. The wait accepts 90,000 to 92,000 ms
        // because the video keeps playing after the seek, and the preview hides once the drag
        // ends.
        TestMedia.runUntil { page.player()!!.currentPosition in 90_000L..92_000L }
        assertEquals(90_000.0, page.player()!!.currentPosition.toDouble(), 2_000.0)
        assertFalse(page.view(R.id.seek_thumbnail_view).isShown)
    }

    @Test
    fun theSubtitlesChosenInTheMoreSheetShowOverTheVideo() {
        val page = open()
        page.player()!!.seekTo(7_000) // into the cue of 0:06 to 0:20 (the stand-in's subtitles.vtt of replay 2001)
        // Subtitles start off, so even inside a cue no text shows until a track is chosen.
        assertFalse(page.view(R.id.tv_subtitle).isShown)

        page.view(R.id.iv_more).performClick()
        // The more sheet is a child fragment of the page, so it is looked up in
        // childFragmentManager once it has been added.
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is ReplayMoreDialogFragment } }
        val sheet = page.childFragmentManager.fragments.single { it is ReplayMoreDialogFragment }.requireView()
        // The subtitle row fills rv_sub_list with the subtitle choices.
        sheet.findViewById<View>(R.id.layout_subtitle)!!.performClick()
        val list = sheet.findViewById<RecyclerView>(R.id.rv_sub_list)!!
        TestMedia.runUntil { list.childCount == 3 } // the header, off and the original
        // Index 2 is the original track, after the header at 0 and off at 1.
        list.getChildAt(2).performClick()

        TestMedia.runUntil { page.view(R.id.tv_subtitle).isShown }
        assertEquals("This cardigan is pure wool", (page.view(R.id.tv_subtitle) as TextView).text.toString())

        // A quality chosen then rebuilds the player on that variant: its cues still come and go.
        TestMedia.run(600) // a button takes one tap in half a second
        // The sheet is found again with single(), so the first sheet must have closed after its
        // choice; two sheets at once would make the lookup throw.
        page.view(R.id.iv_more).performClick()
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is ReplayMoreDialogFragment } }
        val qualitySheet = page.childFragmentManager.fragments.single { it is ReplayMoreDialogFragment }.requireView()
        qualitySheet.findViewById<View>(R.id.layout_resolution)!!.performClick()
        val qualities = qualitySheet.findViewById<RecyclerView>(R.id.rv_sub_list)!!
        TestMedia.runUntil { qualities.childCount == 4 }
        // Index 3 is 1080p, after the header, 360p and 720p.
        qualities.getChildAt(3).performClick()
        TestMedia.runUntil { page.player()?.videoTrack?.height == 1080 && page.player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        // Seeking to 2,000 ms after the rebuild checks that the chosen subtitles carry over to the
        // new player and follow its position.
        page.player()!!.seekTo(2_000) // into the cue of 0:00 to 0:06
        TestMedia.runUntil { (page.view(R.id.tv_subtitle) as TextView).text.toString() == "Welcome to autumn knits" }
        assertEquals("Welcome to autumn knits", (page.view(R.id.tv_subtitle) as TextView).text.toString())
    }

    @Test
    fun aResolutionChosenInTheMoreSheetPlaysThatVariantOfTheReplaysMasterPlaylist() {
        val page = open()
        page.view(R.id.iv_more).performClick()
        TestMedia.runUntil { page.childFragmentManager.fragments.any { it is ReplayMoreDialogFragment } }
        val sheet = page.childFragmentManager.fragments.single { it is ReplayMoreDialogFragment }.requireView()
        sheet.findViewById<View>(R.id.layout_resolution)!!.performClick()
        val list = sheet.findViewById<RecyclerView>(R.id.rv_sub_list)!!
        TestMedia.runUntil { list.childCount == 4 } // the header, 360p, 720p and 1080p
        // Before any choice the player has picked 720p itself, so the switch to 1080 is a real
        // change.
        assertEquals(720, page.player()?.videoTrack?.height) // the player's first choice
        list.getChildAt(3).performClick()

        TestMedia.runUntil { page.player()?.videoTrack?.height == 1080 && page.player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        assertEquals(1080, page.player()?.videoTrack?.height)
        // The server logs each request as its method and path, so this shows the media was fetched
        // from the 1080 variant.
        assertTrue(server.requests.any { it.startsWith("GET /media/vod-2001.wav?q=1080") })
    }
}
