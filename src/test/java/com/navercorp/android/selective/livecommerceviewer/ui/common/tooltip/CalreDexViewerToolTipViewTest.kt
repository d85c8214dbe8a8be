/*
 * Lays out an anchor and a CalreDexViewerToolTipView in a 1000 by 1000 FrameLayout. It checks that
 * a left-side tooltip with an END point offset puts its point view at START|BOTTOM gravity, and
 * that attachTo places the tooltip centred under the anchor.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.tooltip

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalreDexViewerToolTipViewTest {

    @Test
    fun tooltipPointsFromItsNamedSideAndSitsCentredUnderItsAnchor() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = FrameLayout(activity)
        val anchor = View(activity)
        val tooltip = CalreDexViewerToolTipView(activity)
        // The anchor is 100 by 40 at (300, 50); its horizontal centre is at 350 and its bottom
        // edge at 90.
        root.addView(anchor, FrameLayout.LayoutParams(100, 40).apply { leftMargin = 300; topMargin = 50 })
        root.addView(tooltip, FrameLayout.LayoutParams(200, 60))
        activity.setContentView(root, FrameLayout.LayoutParams(1000, 1000))

        tooltip.setPointPositionInfo(TooltipPosition.LeftTooltipPosition(TooltipPointOffset.END))
        val point = tooltip.getChildAt(0).layoutParams as FrameLayout.LayoutParams
        assertEquals(Gravity.START or Gravity.BOTTOM, point.gravity)

        tooltip.attachTo(anchor, marginTop = 4)
        shadowOf(Looper.getMainLooper()).idle()
        // The 200-wide tooltip is centred on the anchor: 350 - 200 / 2 = 250.
        assertEquals(300f + 50f - 100f, tooltip.x)
        // The tooltip's top is the anchor's bottom plus marginTop: 50 + 40 + 4 = 94.
        assertEquals(50f + 40f + 4f, tooltip.y)
    }
}
