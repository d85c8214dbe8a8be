/*
 * Sends a "pollingMode" event through the model's trackEvent, but only when built with the
 * live-chat polling type.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.live.viewmodel

import com.navercorp.android.selective.livecommerceviewer.tools.polling.PollingType

internal class PollingModeCoroutine(
    private val pollingType: PollingType,
    private val model: CalreDexViewerLiveChatViewModel
) {
    operator fun invoke() {
        // Every other polling type returns without tracking anything.
        if (pollingType != PollingType.LIVE_CHAT) {
            return
        }

        model.trackEvent("pollingMode")
    }
}
