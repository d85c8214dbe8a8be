/*
 * After waiting delayMs, binds the overlay PiP into the fragment's PiP container, with flag passed
 * as isReplay.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common

import kotlinx.coroutines.delay

internal class StartPipCoroutine(
    private val delayMs: Long,
    private val fragment: CalreDexViewerFragment,
    private val flag: Boolean
) {
    suspend fun run() {
        delay(delayMs)
        // With no PiP manager, nothing is bound.
        fragment.getPipManager()?.bindOverlayPip(
            container = fragment.getPipContainer(),
            isReplay = flag
        )
    }
}
