/*
 * Drives a live viewer's player controls end to end under Robolectric. Each test opens a live
 * through the root activity with a request intent, waits on TestMedia until the player plays and
 * the seek bar is laid out, then taps, clicks or drags views. It then waits again for the player's
 * state, position, latency mode, video track or subtitle view to change. setUp prepares the
 * application context, the local viewer server and the player config before any activity exists,
 * and tearDown undoes them. The viewer field is shared with openLive, so tearDown can destroy
 * whatever activity a test built.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.garnotra.ec.live.naver.RealTimeAudioTrack
import androidx.recyclerview.widget.RecyclerView
import com.naver.prismplayer.player.LiveLatencyMode
import com.naver.prismplayer.player.PrismPlayerApi
import com.navercorp.android.selective.livecommerceviewer.LocalViewerApi
import com.navercorp.android.selective.livecommerceviewer.R
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.CalreDexPlayerConfig
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.TestMedia
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomOverlayLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import viewerserver.ViewerServer

/** The live's player controls over its video, as a finger uses them, against the server stand-in; the live plays at a device's pace. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealTimeAudioTrack::class])
class LivePlayerControlsTest {

    /**
     * Started fresh in each setUp and stopped in tearDown; its requests log lets a test check
     * which playlist the player fetched.
     */
    private lateinit var server: ViewerServer
    /**
     * Nullable so tearDown still runs when a test never opens a live; only openLive assigns it.
     */
    private var viewer: ActivityController<CalreDexViewerRootActivity>? = null

    @Before
    fun setUp() {
        // Assigned first, before the server starts or the player config is installed.
        ShoppingLiveViewerSdkManager.applicationContext = RuntimeEnvironment.getApplication()
        server = LocalViewerApi.startStandIn()
        PrismPlayerApi.install(CalreDexPlayerConfig(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() {
        // The activity is destroyed before the server stops; when viewer is null the ?. call skips
        // destruction.
        viewer?.destroy()
        LocalViewerApi.stop(server)
    }

    /** Opens live [id] as a live link does, until its stream plays under its overlay. */
    private fun openLive(id: Long): CalreDexViewerFragment {
        // setup() takes the activity through create, start and resume, so its pager fragment is
        // attached once this returns.
        viewer = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, CalreDexViewerRequestInfo("https://view.example/lives/$id")),
        ).setup()
        // A lambda rather than a value, because the pager's resumed child may not exist yet and
        // each poll must look again. single() throws unless the activity holds exactly one
        // fragment, and as? gives null while no resumed child is a CalreDexViewerFragment.
        val page = { (viewer!!.get().supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment)
            .childFragmentManager.fragments.firstOrNull { it.isResumed } as? CalreDexViewerFragment }
        // Both conditions are awaited because the drag test reads the seek bar's max and needs its
        // laid-out width to place the finger.
        TestMedia.runUntil { page()?.player()?.state == PrismPlayerApi.PlayerState.PLAYING && page()?.view?.findViewById<View>(R.id.seek_bar_live)?.isLaidOut == true }
        // Throws if the wait ended without a resumed page.
        return page()!!
    }

    /**
     * Null until the fragment has a player manager, which every poll treats as not ready yet.
     */
    private fun CalreDexViewerFragment.player() = getPrismPlayerManager()?.prismPlayer

    /**
     * Throws when the id is absent from the fragment's view, so a missing control fails the test
     * at once.
     */
    private fun CalreDexViewerFragment.view(id: Int): View = requireView().findViewById(id)!!

    @Test
    fun pauseAndPlayThenTheRealTimeSwitchGoesBackToTheLatestPositionFromTheTimeMachine() {
        val page = openLive(1001)
        val overlay = page.view(R.id.view_custom_overlay_layout) as CalreDexCustomOverlayLayout
        overlay.showOverlay(false)
        // A real touch sequence on the control, unlike the performClick used to resume playback
        // below.
        TestMedia.fingerTap(page.view(R.id.ib_custom_play_control))
        TestMedia.runUntil { page.player()?.state == PrismPlayerApi.PlayerState.PAUSED }
        assertEquals(PrismPlayerApi.PlayerState.PAUSED, page.player()?.state)
        assertTrue(overlay.isShown) // a tap on a control is the control's, not the video's
        page.view(R.id.ib_custom_play_control).performClick()
        TestMedia.runUntil { page.player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        assertEquals(PrismPlayerApi.PlayerState.PLAYING, page.player()?.state)

        // Three seconds of playback move the live edge ahead, and that position becomes the
        // reference the real-time switch must reach again.
        TestMedia.run(3000)
        val latest = page.player()!!.currentPosition
        // Back into the time machine: a finger drags the live's seek bar (over the player's window) to its beginning.
        overlay.showOverlay(false)
        val bar = page.view(R.id.seek_bar_live)
        assertEquals(page.player()!!.duration.toDouble(), (bar as SeekBar).max.toDouble(), 4_000.0) // the window grows a segment at a time
        val finger = TestMedia.finger(bar)
        // share is a fraction of the bar's width. The finger goes down at the middle (0.5), moves
        // to the start (0) and lifts there, which aims the seek at position 0.
        listOf(MotionEvent.ACTION_DOWN to 0.5f, MotionEvent.ACTION_MOVE to 0f, MotionEvent.ACTION_UP to 0f).forEach { (action, share) -> finger(action, share) }
        // The wait ends once the seek lands within the first second of the window.
        TestMedia.runUntil { page.player()!!.currentPosition < 1_000 }
        // Example: with latest at 3000 ms, the position must fall below 1000, a clear jump back
        // from the edge.
        assertTrue(page.player()!!.currentPosition < latest - 2_000)

        // The real-time switch plays from the live's edge.
        page.view(R.id.layout_bottom_real_time).performClick()
        // Both position and state are awaited, since the player may reach the edge while still
        // buffering.
        TestMedia.runUntil { page.player()!!.currentPosition >= latest && page.player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        assertTrue(page.player()!!.currentPosition >= latest)
        assertEquals(PrismPlayerApi.PlayerState.PLAYING, page.player()?.state)
    }

    @Test
    fun theMoreSheetsRealTimeModeSwitchesTheLiveToLowLatency() {
        val page = openLive(1001)
        page.view(R.id.iv_more).performClick()
        // Polls the newest dialog, because the sheet is built asynchronously after the click.
        TestMedia.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.layout_real_time_mode)?.isShown == true }
        val sheet = ShadowDialog.getLatestDialog()!!
        // A live's stream offers its real-time mode.
        assertTrue(sheet.findViewById<View>(R.id.layout_real_time_mode)!!.isShown)
        sheet.findViewById<View>(R.id.layout_real_time_mode)!!.performClick()
        // Gives the sheet time to swap in its sub list before a row is chosen.
        TestMedia.run(100)
        // The options under their header: reduced latency, then low latency.
        val options = sheet.findViewById<RecyclerView>(R.id.rv_sub_list)!!
        options.getChildAt(2).performClick()
        TestMedia.runUntil { page.player()?.liveLatencyMode == LiveLatencyMode.LOW_LATENCY }
        assertEquals(LiveLatencyMode.LOW_LATENCY, page.player()?.liveLatencyMode)
    }

    /** Opens the live's More sheet, until its row [row] shows. */
    private fun openMoreSheet(page: CalreDexViewerFragment, row: Int): android.app.Dialog {
        // Shared with the resolution and subtitle tests; it returns the same dialog the poll
        // found.
        page.view(R.id.iv_more).performClick()
        TestMedia.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(row)?.isShown == true }
        return ShadowDialog.getLatestDialog()!!
    }

    @Test
    fun aResolutionChosenInTheMoreSheetPlaysThatVariantOfTheLivesMasterPlaylist() {
        val page = openLive(1001)
        val sheet = openMoreSheet(page, R.id.layout_resolution)
        assertTrue(sheet.findViewById<View>(R.id.layout_resolution)!!.isShown)
        sheet.findViewById<View>(R.id.layout_resolution)!!.performClick()
        TestMedia.run(100)
        val options = sheet.findViewById<RecyclerView>(R.id.rv_sub_list)!!
        // Four children means the header plus one row per variant in the master playlist.
        assertEquals(4, options.childCount) // the header and the stand-in's master playlist's 360p, 720p and 1080p
        assertEquals(720, page.player()?.videoTrack?.height) // the player's first choice
        // Index 3 is the last row, the 1080p variant in the order given above.
        options.getChildAt(3).performClick()
        TestMedia.runUntil { page.player()?.videoTrack?.height == 1080 && page.player()?.state == PrismPlayerApi.PlayerState.PLAYING }
        assertEquals(1080, page.player()?.videoTrack?.height)
        // Confirms the switch went through the server by a request for the variant playlist
        // carrying the 1080 query.
        assertTrue(server.requests.any { it.startsWith("GET /media/live-1001-live.m3u8?q=1080") })
    }

    @Test
    fun theLivesSubtitlesChosenInTheMoreSheetShowOverTheVideo() {
        val page = openLive(1001)
        // Checked first, so the later isShown comes from the choice and not from the defaults.
        assertFalse(page.view(R.id.tv_subtitle).isShown)
        val sheet = openMoreSheet(page, R.id.layout_subtitle)
        sheet.findViewById<View>(R.id.layout_subtitle)!!.performClick()
        TestMedia.run(100)
        sheet.findViewById<RecyclerView>(R.id.rv_sub_list)!!.getChildAt(2).performClick() // after the header and off: the original
        TestMedia.runUntil { page.view(R.id.tv_subtitle).isShown }
        // Compared only after the subtitle view shows, so the text comes from the chosen track.
        assertEquals("Fresh spinach, picked this morning", (page.view(R.id.tv_subtitle) as TextView).text.toString())
    }
}
