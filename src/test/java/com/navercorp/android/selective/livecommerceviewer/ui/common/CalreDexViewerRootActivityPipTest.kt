/*
 * Runs the full viewer activity from a live request intent. One test enables the PiP system
 * feature and leaves the app. It then follows the PiP state and the page's mute-state LiveData
 * through entry and exit. The other test installs a status listener in the SDK configs. It checks
 * that recreating the activity neither reports the viewer finished nor loses the request, while an
 * explicit finish followed by destroy reports once.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.lifecycle.ViewModelProvider
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexSolutionConfigs
import com.navercorp.android.selective.livecommerceviewer.livesolution.CalreDexStatusListener
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.pager.CalreDexViewerPagerFragment
import com.navercorp.android.selective.livecommerceviewer.ui.common.player.CalreDexPlayerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Leaving the viewer takes the live page's player into the OS PiP window, and its player view model hears it. */
@RunWith(RobolectricTestRunner::class)
class CalreDexViewerRootActivityPipTest {

    @Test
    fun leavingTheAppEntersPipThroughTheShownPageAndLeavingPipEndsItsAutoPlay() {
        // Robolectric reports no PiP support unless the package manager is told the feature
        // exists.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        val request = CalreDexViewerRequestInfo("https://view.example/lives/1001")
        // setup runs create, start and resume, so the pager and its page exist when read next.
        val viewer = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, request),
        ).setup()
        val root = viewer.get()
        // single fails the test unless the activity, and below it the pager, each hold exactly one
        // fragment.
        val pager = root.supportFragmentManager.fragments.single() as CalreDexViewerPagerFragment
        val page = pager.childFragmentManager.fragments.single() as CalreDexViewerFragment
        // Observed forever so the LiveData keeps an active observer for the rest of the test.
        val autoPlay = ViewModelProvider(page)[CalreDexPlayerViewModel::class.java].muteState.also { it.observeForever { } }

        // Delivers the user-leave hint, the path by which the viewer enters PiP here.
        viewer.userLeaving()

        assertTrue(root.isInPictureInPictureMode)
        assertTrue(BasePipManager.isPipActive())
        assertEquals(true, autoPlay.value)

        // Called directly with false, as the system would when the PiP window ends.
        root.onPictureInPictureModeChanged(false, Configuration())

        assertFalse(BasePipManager.isPipActive())
        assertEquals(false, autoPlay.value)
        viewer.destroy()
    }

    @Test
    fun aRecreatedViewerKeepsItsRequestAndTellsTheHostItFinishedOnlyWhenClosed() {
        val finished = mutableListOf<Pair<Long, String?>>()
        // Replaces the SDK configs with ones whose status listener records each finish report.
        ShoppingLiveViewerSdkConfigsManager.configs = CalreDexSolutionConfigs().apply {
            setCalreDexStatusListener(object : CalreDexStatusListener {
                override fun onViewerFinished(broadcastId: Long, errorCode: String?) {
                    finished += broadcastId to errorCode
                }
            })
        }
        val viewer = Robolectric.buildActivity(
            CalreDexViewerRootActivity::class.java,
            Intent().putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, CalreDexViewerRequestInfo("https://view.example/lives/1001")),
        ).setup()

        // Recreation destroys and rebuilds the activity; it must report nothing and keep the
        // request.
        viewer.recreate()

        assertEquals(emptyList<Pair<Long, String?>>(), finished)
        // The live id 1001 comes from the request URL, which ends in /lives/1001.
        assertEquals(1001L, ShoppingLiveViewerSdkConfigsManager.viewerRequestInfo?.liveId)
        // The report is checked after destroy and carries the live id together with the error code
        // E1.
        viewer.get().finishViewer("E1")
        viewer.destroy()
        assertEquals(listOf(1001L to "E1"), finished)
    }
}
