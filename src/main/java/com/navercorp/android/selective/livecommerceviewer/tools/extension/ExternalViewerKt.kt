package com.navercorp.android.selective.livecommerceviewer.tools.extension

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager

/**
 * Executes the given block of code only if the application is running in External Viewer mode.
 */
inline fun runIfExternalViewer(block: () -> Unit) {
    // The block is skipped entirely unless the SDK config reports external viewer mode.
    if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) return
    block()
}
