/*
 * Turns a drawer slide offset into alpha for two layers. The background follows offset × 0.9 with
 * a floor of 0.4, while the viewer components fade as 1 − offset.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.view.View
import logging.DebugLogger

object ContentsFadeAnimator {

    private const val ALPHA_MAX = 0.9f
    private const val ALPHA_MIN = 0.4f

    fun fadeContentsBackground(contentsBackground: View, slideOffset: Float) {
        // Example: offset 0.3 gives 0.27, raised to 0.4; offset 1.0 gives 0.9.
        var alpha = slideOffset * ALPHA_MAX
        if (alpha < ALPHA_MIN) alpha = ALPHA_MIN
        DebugLogger.log("fadeContentsBg", "slideOffSet:${slideOffset} alpha:${alpha}")
        contentsBackground.alpha = alpha
    }

    fun fadeViewerComponents(viewerComponents: View, slideOffset: Float) {
        // Offset 0 keeps the components fully opaque; offset 1 makes them transparent.
        val alpha = 1f - slideOffset
        DebugLogger.log("fadeViewerComponents", "slideOffSet:${slideOffset} alpha:${alpha}")
        viewerComponents.alpha = alpha
    }
}
