/*
 * Drives the in-app picture-in-picture window for a live. The window is built on a plain activity
 * after the SDK configs are initialized, given a BLIND broadcast status, shown from an entrance
 * rect and left to finish its animation. The test then inspects the overlay and message and
 * presses close. A listener records every callback as a string, which shows the window reported
 * entering and leaving PiP before asking to close.
 */
package com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.compat

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.BroadcastState
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.prismplayer.pip.manager.BasePipManager
import com.navercorp.android.selective.livecommerceviewer.ui.common.prismuicustom.CalreDexCustomPipOverlayLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R

@RunWith(RobolectricTestRunner::class)
class CalreDexInAppPipTest {

    /**
     * Callbacks in arrival order, compared as a whole so both their order and their count are
     * checked.
     */
    private val calls = mutableListOf<String>()

    private val listener = object : CalreDexInAppPip.InAppPipListener {
        override fun onRestoreRequested() { calls += "restore" }
        override fun onCloseRequested() { calls += "close" }
        override fun onExpandRequested() { calls += "expand" }
        override fun onStopPip() { calls += "stop" }
        override fun onPipModeChanged(isPip: Boolean, isFromUser: Boolean) { calls += "pip=$isPip" }
        override fun onPlaying() { calls += "playing" }
        override fun onPausedOrFinished() { calls += "paused" }
    }

    @Test
    fun aBlindLiveShowsItsMessageAndTheCloseButtonLeavesPipThenAsksToClose() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShoppingLiveViewerSdkConfigsManager.init(activity)
        val pip = CalreDexInAppPip(activity, CalreDexViewerRequestInfo("https://view.example/lives/1"), listener)

        // The status arrives before show, so the window opens already in the blind state.
        pip.onLiveStatusReceived(BroadcastState.BLIND)
        pip.show(Rect(0, 0, 100, 100))
        val window = pip.overlayRoot()
        // The window grows out of the entrance rect to its corner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The in-app window's overlay is the UI kit's PiP overlay, and the blind message shows.
        assertEquals(true, window.findViewById<View>(R.id.pip_overlay_layout) is CalreDexCustomPipOverlayLayout)
        assertEquals(BasePipManager.blindMessage(), window.findViewById<TextView>(R.id.tv_pip_message)!!.text.toString())
        assertEquals(View.VISIBLE, window.findViewById<View>(R.id.layout_pip_container)!!.visibility)

        // Close first leaves PiP and then asks the listener to close, while the window stays
        // attached for its closing animation.
        window.findViewById<View>(R.id.iv_pip_close)!!.performClick()

        assertEquals(listOf("pip=true", "pip=false", "close"), calls)

        // A touch during the closing animation ends it at once: the window leaves the screen.
        assertEquals(true, window.isAttachedToWindow)
        window.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(false, window.isAttachedToWindow)
    }

    /**
     * Reads the private playerView field by reflection; renaming or removing that field makes this
     * throw NoSuchFieldException.
     */
    private fun CalreDexInAppPip.overlayRoot(): View =
        javaClass.getDeclaredField("playerView").apply { isAccessible = true }.get(this) as View
}
