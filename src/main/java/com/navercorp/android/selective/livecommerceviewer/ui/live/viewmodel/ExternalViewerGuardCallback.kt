package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.navercorp.android.selective.livecommerceviewer.config.ShoppingLiveViewerSdkConfigsManager

internal class ExternalViewerGuardCallback(
    private val callback: () -> Unit
) : () -> Unit {
    // With a Naver auth account, the callback is skipped for external viewers.
    override fun invoke() {
        // Non-Naver auth accounts always run the callback; with Naver auth, the callback runs only
        // when the viewer is not external.
        if (ShoppingLiveViewerSdkConfigsManager.isNaverAuthAccountType) {
            if (!ShoppingLiveViewerSdkConfigsManager.isExternalViewer()) {
                callback.invoke()
            }
        } else {
            callback.invoke()
        }
    }
}
