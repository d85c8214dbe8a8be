/*
 * Holds the SDK's process-wide application context and the host's picture-in-picture event
 * listener. It can also bring the running root viewer activity forward again. The context is
 * assigned by ShoppingLiveViewerSdkConfigsManager.init.
 */
package com.navercorp.android.selective.livecommerceviewer.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity

/** The SDK's process-wide state: the application context and the host's viewer event listener. */
object ShoppingLiveViewerSdkManager {

    /** Set when the viewer starts (`CalreDex.start`), before any screen or helper reads it. */
    lateinit var applicationContext: Context

    /**
     * Null when the host registered none, so every caller must go through a null-safe call.
     */
    var viewerEventListener: CalreDexViewerEventListener? = null

    /**
     * Brings the running viewer back in front of [activity] (a web page opened over it), out of its
     * picture-in-picture window; with [reorderToFront] false, or no viewer running, nothing moves.
     */
    fun showCalreDexFullViewer(activity: Activity, reorderToFront: Boolean) {
        // With no running root activity there is nothing to bring forward, and reorderToFront is
        // not even read.
        val viewer = CalreDexViewerRootActivity.runningRoot ?: return
        if (!reorderToFront) return
        // REORDER_TO_FRONT moves the existing viewer activity to the top of its task instead of
        // creating a second one.
        activity.startActivity(Intent(activity, viewer::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

    /** Picture-in-picture events of the viewer, for the host app; every method has an empty default. */
    interface CalreDexViewerEventListener {
        /**
         * Hosts override only the events they need; the rest stay no-ops.
         */
        fun onClickOsPipPauseBtn() {}
        fun onClickOsPipPlayBtn() {}
        fun onOsPipSuccess() {}
        fun onOsPipModeChanged(isPipMode: Boolean) {}
        fun onInAppPipBackPressed() {}
        fun onClickInAppPipPlayBtn() {}
        fun onClickInAppPipPauseBtn() {}
        fun onClickInAppPipCloseBtn() {}
        fun onMoveInAppPip() {}
        fun onInAppPipModeChanged(isPipMode: Boolean, isTransToOsPip: Boolean) {}
    }
}
