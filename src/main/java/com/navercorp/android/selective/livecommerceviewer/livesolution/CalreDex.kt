/*
 * Opens and closes the viewer for a host app. start must run before anything reads the SDK
 * managers, because it stores the application, configs and UI configs there. It then decodes the
 * URL, picks the root activity from the stored PiP setting and launches it with the request info.
 * Closing goes through whichever root activity is currently running.
 */
package com.navercorp.android.selective.livecommerceviewer.livesolution

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkManager
import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkUiConfigsManager
import com.navercorp.android.selective.livecommerceviewer.data.common.model.CalreDexViewerRequestInfo
import com.navercorp.android.selective.livecommerceviewer.tools.ViewerConstants
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerOsPipRootActivity
import com.navercorp.android.selective.livecommerceviewer.ui.common.CalreDexViewerRootActivity

/**
 * The viewer's entry for host apps: [start] opens the viewer on a broadcast's URL with the host's
 * configs, [finishCalreDexViewer] closes it.
 */
object CalreDex {

    /**
     * Opens the viewer on [url], the percent-encoded web URL of a live, a replay or a short clip.
     * The host's [configs] and [uiConfigs] stay in force until the next start.
     */
    fun start(
        activity: Activity,
        url: String,
        application: Application,
        configs: CalreDexSolutionConfigs,
        uiConfigs: CalreDexSolutionUiConfigs
    ) {
        // The managers are process-wide, so each start replaces what the previous one stored.
        ShoppingLiveViewerSdkManager.applicationContext = application
        ShoppingLiveViewerSdkConfigsManager.configs = configs
        ShoppingLiveViewerSdkUiConfigsManager.uiConfigs = uiConfigs

        // Uri.decode undoes the percent-encoding, so the root activity receives the plain URL.
        val requestInfo = CalreDexViewerRequestInfo(url = Uri.decode(url))
        // This is read after the stores above, so it reflects the uiConfigs of this call.
        val rootClass = if (ShoppingLiveViewerSdkUiConfigsManager.isPipEnable()) {
            CalreDexViewerOsPipRootActivity::class.java
        } else {
            CalreDexViewerRootActivity::class.java
        }
        activity.startActivity(
            Intent(activity, rootClass).putExtra(ViewerConstants.LIVE_VIEWER_REQUEST_INFO, requestInfo)
        )
    }

    /** Closes the open viewer, if any; [errorCode] is handed to the host's status listener. */
    fun finishCalreDexViewer(context: Context, errorCode: String) {
        // With no root running, the call does nothing.
        CalreDexViewerRootActivity.runningRoot?.finishViewer(errorCode)
    }
}
