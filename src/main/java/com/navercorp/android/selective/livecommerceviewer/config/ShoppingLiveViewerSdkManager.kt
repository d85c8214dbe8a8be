package com.navercorp.android.selective.livecommerceviewer.config

import android.content.Context

/** The SDK's process-wide state: the application context and the host's viewer event listener. */
object ShoppingLiveViewerSdkManager {

    /** Set when the viewer starts (`CalreDex.start`), before any screen or helper reads it. */
    lateinit var applicationContext: Context

    var viewerEventListener: CalreDexViewerEventListener? = null

    /** Picture-in-picture events of the viewer, for the host app; every method has an empty default. */
    interface CalreDexViewerEventListener {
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
